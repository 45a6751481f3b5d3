package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host server's API: the <code>Context</code> of a user's session. The host's
 * server is not rebuilt; its data is kept here in memory instead, as entities of a kind
 * (bus, type, attribute, person, project, package, page, rel), each a name (an id for a bus
 * object) with its values under the names that MQL selects them by. The notices sent are kept
 * here too, in order.
 */
public class Context
{
	private final String _sUser;
	private final Session _session;
	private final Map<String, Map<String, Map<String, String>>> _mData = new LinkedHashMap<>();
	private final List<String> _lNotices = new ArrayList<>();

	/**
	 * The constructor.
	 * @param sUser - the person logged in.
	 * @param sRole - the role of the session.
	 */
	public Context(String sUser, String sRole)
	{
		_sUser = sUser;
		_session = new Session(sRole);
	}

	/**
	 * @return the person logged in.
	 */
	public String getUser()
	{
		return (_sUser);
	}

	/**
	 * @return the session, with its role and locale.
	 */
	public Session getSession()
	{
		return (_session);
	}

	/**
	 * Sets one value of an entity, creating the entity when it is new.
	 * @param sKind - the kind of entity: bus, type, attribute, person, project, package, page or rel.
	 * @param sName - the entity's name, or its id for a bus object or a rel.
	 * @param sSelect - the name the value is selected by, such as current, derived or attribute[Title].
	 * @param sValue - the value.
	 * @return this context, so that calls can be chained.
	 */
	public Context set(String sKind, String sName, String sSelect, String sValue)
	{
		getEntities(sKind).computeIfAbsent(sName, k -> new LinkedHashMap<>()).put(sSelect, sValue);
		return (this);
	}

	/**
	 * @param sKind - the kind of entity.
	 * @return the entities of that kind, by name, in the order they were set.
	 */
	public Map<String, Map<String, String>> getEntities(String sKind)
	{
		return (_mData.computeIfAbsent(sKind, k -> new LinkedHashMap<>()));
	}

	/**
	 * @return the notices sent in this session, in order.
	 */
	public List<String> getNotices()
	{
		return (_lNotices);
	}
}
