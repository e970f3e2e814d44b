/*
 * Turns any Throwable into a JAX-RS Response whose body is a Gson-serialized JSON map holding the
 * exception's message and class name, plus the arguments when it is a ValidationException. The
 * HTTP status comes from an ordered instanceof chain, so when an exception matches several
 * branches, the first one decides. Exceptions that match no branch get 500 and are the only ones
 * logged with a stack trace.
 */
package com.beltavia.taxcloud.export.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beltavia.core.domain.DomainException;
import com.beltavia.taxcloud.service.exception.AccessException;
import com.beltavia.taxcloud.service.exception.TaggedException;
import com.beltavia.taxcloud.security.PermissionException;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.service.exception.ServiceBusyException;
import com.beltavia.taxcloud.service.exception.ValidationException;
import com.beltavia.taxcloud.security.AuthException;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorResponseMapper {
    private final static Logger log = LoggerFactory.getLogger(ErrorResponseMapper.class);

    private final static Gson gson = new GsonBuilder().create();

    public static Response toErrorResponse(Throwable ex) {
        // The raw map holds values of mixed types: two strings, and for validation errors whatever
        // getArgs returns.
        Map errorResult = new HashMap();
        errorResult.put("errorMessage", ex.getMessage());
        errorResult.put("error", ex.getClass().getName());
        // Every exception is logged here at warn level without a stack trace, whichever branch it
        // takes below.
        log.warn("Exception <{}>: {}", ex.getClass(), ex.getMessage());

        if (ex instanceof ValidationException) {
            errorResult.put("params", ((ValidationException)ex).getArgs());
        }

        int status;
        // This check runs first, so an AttachmentNotFoundException gets 404 even if it is also a
        // subtype of a type tested later.
        if (ex instanceof AttachmentNotFoundException) {
            status = 404;
        }  else if (ex instanceof DomainException) {
            DomainException domainEx = (DomainException)ex;
            // Only these two error codes give 404. Any other DomainException code gives 500.
            if ((domainEx.getErrorCode() == DomainException.ErrorCode.UNKNOWN_DATA_MODEL)
                    || (domainEx.getErrorCode() == DomainException.ErrorCode.UNKNOWN_DOMAIN_MODEL)) {
                status = 404;
            } else {
                status = 500;
            }
        } else if (ex instanceof AccessException) {
            status = 403;
        } else if (ex instanceof AuthException) {
            status = 401;
        } else if (ex instanceof PermissionException) {
            status = 403;
        } else if (ex instanceof TaggedException) {
            status = 409;
        } else if (ex instanceof ServiceBusyException) {
            // 509 is outside the status codes defined by the HTTP standard, so clients see it only
            // as a generic 5xx server error.
            status = 509;
        }else {
            status = 500;
            // Only exceptions that match no branch above reach this second log call, which records
            // the full stack trace.
            log.warn(ex.getMessage(), ex);
        }

        return Response.status(status)
                .entity(gson.toJson(errorResult))
                .build();
    }
}
