/*
 * Base for network managers, giving each subclass an HTTPParams holder whose proxy host starts
 * null.
 */
package com.obvizo.v2.utils.network;

public abstract class GBAbstractNetworkManager {

    protected HTTPParams mParams = new HTTPParams();

    public static class HTTPParams {

        public String PROXY_HOST = null;

        /**
         * Constructeur par défaut
         */
        public HTTPParams() {

        }

    }
}
