package com.valriro.zhaoshawang.http.base64;

import java.io.IOException;

/**
 * An exception that is thrown when the content of an encoded stream does not
 * match the decoder's expectations.
*/
public class CEFormatException extends IOException
{
	/**
	 * As an IOException, it passes through stream-reading code that declares IOException.
	 */
	public CEFormatException( String message )
	{
		super( message );
	}
}
