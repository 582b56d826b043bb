package com.valriro.zhaoshawang.http.base64;

import java.io.IOException;

/**
 * An exception that is thrown to indicate that no more data could be read
 * from an input stream.
 */
public class CEStreamExhausted extends IOException { }
