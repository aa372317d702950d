/*
 * Servlet session listener that keeps the shared ApplicationSessionContext registry in step with
 * the container's session lifecycle.
 */
package com.bralemex.session;

import com.bralemex.framework.context.ApplicationSessionContext;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * session的监听类
 * 
 * 
 */
public class SessionListener implements HttpSessionListener {

    public void sessionCreated(HttpSessionEvent se) {
        // The whole session object is registered when the container creates it.
        ApplicationSessionContext.getInstance().addSession(se.getSession());
    }

    public void sessionDestroyed(HttpSessionEvent se) {
        // Removal is looked up by the session's id rather than by the session object.
        ApplicationSessionContext.getInstance().removeSession(se.getSession().getId());
    }

}
