/*
 * 替身：代替框架中的安全用户接口。
 */
package com.bralemex.framework.security.model;

public interface ISecurityUser {

	String getId();

	String getName();

	String getCaption();
}
