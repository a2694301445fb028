package com.lenovo.leos.cloud.lcp.common;

public final class R {

    private R() {

    }

    public final static class string {
        public final static int app_name = 2132017247;

        private string() {
        }
    }
}
