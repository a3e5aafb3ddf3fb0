// Stand-in for the commons library's ServerErrorException, which can't be had here: answers 500.
package com.ralnoro.commons.rest.exceptions.http;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class ServerErrorException extends RuntimeException {
}
