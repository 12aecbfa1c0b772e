/*
 * Starts a socket for a User and a list of any Company subtype, and stops it again.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.User;

import java.util.List;

public interface SocketServiceImpl {
    void startSocket(User user, List<? extends Company> companies);
    void stopSocket();
}
