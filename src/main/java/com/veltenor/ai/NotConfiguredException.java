/*
 * Thrown by AiService when no provider settings are stored or the assistant has not been built.
 */
package com.veltenor.ai;

public class NotConfiguredException extends RuntimeException {

    public NotConfiguredException()
    {
        super("PE Infra Assistant has not yet been configured. " +
              "Please contact your system administrator to configure the service.");
    }
}
