package io.jibble.core.jibbleframework.service.networking;

/**
 * Place for the check whether the user is in the European Union. Nothing calls it yet: the
 * tracking agreement is currently shown to every user.
 */
public class EUCheckService {
}
