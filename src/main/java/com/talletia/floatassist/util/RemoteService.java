package com.talletia.floatassist.util;

/**
 * Keep-alive service in the :remoteservice process (see Utils.keepAlive and
 * Utils.isFuncShowThread); sticky like LocalService, so the system restarts it after a kill.
 */
public class RemoteService extends LocalService {
}
