package matrix.util;

/**
 * Stand-in for the host server's API: the checked exception that a failed host call throws.
 */
public class MatrixException extends Exception
{
	/**
	 * The constructor.
	 * @param sMessage - what went wrong.
	 */
	public MatrixException(String sMessage)
	{
		super(sMessage);
	}
}
