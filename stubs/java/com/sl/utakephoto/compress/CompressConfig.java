package com.sl.utakephoto.compress;

/** Stand-in for the UTakePhoto library (see UTakePhoto): compression settings, which it does not apply. */
public class CompressConfig {

    public static class Builder {
        public CompressConfig create() {
            return new CompressConfig();
        }
    }
}
