/*
 * Declares an empty nested namespace for logger message codes.
 */
package com.bralemex.logger.message;

public interface LoggerMessageCode {
	interface logger {
	}
}
