/* Stand-in for the Jovision camera SDK's native libraries (libalu.so, libplay.so): empty, so that System.loadLibrary("alu") and ("play") succeed. */
