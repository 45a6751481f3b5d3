package matrix.db;

import java.util.Locale;

/**
 * Stand-in for the host server's API: the session of a <code>Context</code>, with its role and
 * locale.
 */
public class Session
{
	private final String _sRole;

	/**
	 * The constructor.
	 * @param sRole - the role of the session, such as ctx::VPLMCreator.Company.Default.
	 */
	public Session(String sRole)
	{
		_sRole = sRole;
	}

	/**
	 * @return the role of the session.
	 */
	public String getRole()
	{
		return (_sRole);
	}

	/**
	 * @return the locale that the session's texts are read in.
	 */
	public Locale getLocale()
	{
		return (Locale.getDefault());
	}
}
