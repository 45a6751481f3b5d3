package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Stand-in for the host server's API: runs the MQL commands that the promotion checks send
 * (print, list, expand bus and notice), answering from the data kept on the <code>Context</code>.
 * A select <code>a.b</code> follows <code>a</code> to the entity it names (type, derived, project,
 * package) and selects <code>b</code> there; a select without a value is left out of the output.
 */
public class MqlUtil
{
	private static final Map<String, String> LINKS = Map.of("type", "type", "derived", "type", "project", "project", "package", "package");
	private static final Pattern TERM = Pattern.compile("(.+?)\\s+(==|!=|matchlist)\\s+(.+)");
	private static final Pattern LIST = Pattern.compile("'([^']*)'\\s+'([^']*)'");

	/**
	 * Runs one MQL command.
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param sCommand - the command, in which the words $1..$n stand for the arguments.
	 * @param saArgs - the arguments, each one whole word.
	 * @return the command's output.
	 * @throws MatrixException for an unknown object, type, attribute or page, or another command.
	 */
	public static String mqlCommand(Context context, String sCommand, String[] saArgs) throws MatrixException
	{
		List<String> lWords = new ArrayList<>();
		for (String sWord : sCommand.trim().split("\\s+")) {
			lWords.add(sWord.matches("\\$\\d+") ? saArgs[Integer.parseInt(sWord.substring(1)) - 1] : sWord);
		}
		if (lWords.get(0).equals("notice") && lWords.size() == 2) {
			context.getNotices().add(lWords.get(1));
			return ("");
		}
		if (lWords.size() < 3) {
			throw (new MatrixException("Unknown command: " + sCommand));
		}
		String sKind = lWords.get(1);
		String sName = lWords.get(2);
		boolean bExists = context.getEntities(sKind).containsKey(sName);
		int iDump = Math.max(lWords.indexOf("dump"), lWords.indexOf("dump;"));
		String sDelim = (lWords.indexOf("dump") != -1 && iDump + 1 < lWords.size()) ? lWords.get(iDump + 1) : "";
		if (lWords.get(0).equals("list")) {
			if (!bExists) {
				return ("");
			}
			return ((lWords.size() == 3) ? sName : dump(context, sKind, sName, lWords.subList(4, iDump), sDelim));
		}
		if (!bExists) {
			throw (new MatrixException("No such " + sKind + ": " + sName));
		}
		if (lWords.get(0).equals("print") && iDump != -1) {
			return (dump(context, sKind, sName, lWords.subList(4, iDump), sDelim));
		}
		if (lWords.get(0).equals("expand") && sKind.equals("bus")) {
			// expand bus ID recurse to 1 from select bus S.. where W select rel where RW dump D
			int iWhere = lWords.indexOf("where");
			StringJoiner sjLines = new StringJoiner("\n");
			for (Map.Entry<String, Map<String, String>> eRel : context.getEntities("rel").entrySet()) {
				String sChild = eRel.getValue().get("to");
				if (sName.equals(eRel.getValue().get("from")) && matches(context, "rel", eRel.getKey(), lWords.get(iWhere + 5))
				        && matches(context, "bus", sChild, lWords.get(iWhere + 1))) {
					sjLines.add(dump(context, "bus", sChild, lWords.subList(9, iWhere), sDelim));
				}
			}
			return (sjLines.toString());
		}
		throw (new MatrixException("Unknown command: " + sCommand));
	}

	/**
	 * @return the values of the selects that have one, joined with the delimiter.
	 */
	private static String dump(Context context, String sKind, String sName, List<String> lSelects, String sDelim)
	{
		StringJoiner sjValues = new StringJoiner(sDelim);
		for (String sSelect : lSelects) {
			String sValue = select(context, sKind, sName, sSelect);
			if (sValue != null) {
				sjValues.add(sValue);
			}
		}
		return (sjValues.toString());
	}

	/**
	 * @return the value of one select on an entity, or null when it has none.
	 */
	private static String select(Context context, String sKind, String sName, String sSelect)
	{
		Map<String, String> mEntity = context.getEntities(sKind).get(sName);
		if (mEntity == null) {
			return (null);
		}
		if (mEntity.containsKey(sSelect)) {
			return (mEntity.get(sSelect));
		}
		if (sSelect.equalsIgnoreCase("id")) {
			return (sName);
		}
		if (sKind.equals("type") && sSelect.toLowerCase().startsWith("kindof")) {
			// kindOf is the top type of the chain; kindof[T] is TRUE when the type is T or derives from it.
			String sOf = sSelect.equalsIgnoreCase("kindof") ? null : sSelect.substring(7, sSelect.length() - 1);
			String sTop = sName;
			boolean bFound = false;
			for (String sType = sName; sType != null; sType = select(context, "type", sType, "derived")) {
				bFound = bFound || sType.equals(sOf);
				sTop = sType;
			}
			return ((sOf == null) ? sTop : (bFound ? "TRUE" : "FALSE"));
		}
		int iDot = sSelect.indexOf('.');
		if (iDot > 0 && LINKS.containsKey(sSelect.substring(0, iDot))) {
			String sLinked = select(context, sKind, sName, sSelect.substring(0, iDot));
			return ((sLinked == null) ? null : select(context, LINKS.get(sSelect.substring(0, iDot)), sLinked, sSelect.substring(iDot + 1)));
		}
		if (sSelect.endsWith(".value")) {
			return (select(context, sKind, sName, sSelect.substring(0, sSelect.length() - ".value".length())));
		}
		return (null);
	}

	/**
	 * @return true when the entity meets every term of the where clause, terms joined by &&, each
	 * SEL == V, SEL != V or SEL matchlist 'a,b' ','.
	 */
	private static boolean matches(Context context, String sKind, String sName, String sWhere) throws MatrixException
	{
		for (String sTerm : sWhere.split("&&")) {
			Matcher mTerm = TERM.matcher(sTerm.trim());
			if (!mTerm.matches()) {
				throw (new MatrixException("Unknown where clause: " + sTerm));
			}
			String sValue = Objects.toString(select(context, sKind, sName, mTerm.group(1)), "");
			boolean bMatch;
			if (mTerm.group(2).equals("matchlist")) {
				Matcher mList = LIST.matcher(mTerm.group(3));
				if (!mList.matches()) {
					throw (new MatrixException("Unknown where clause: " + sTerm));
				}
				bMatch = Arrays.asList(mList.group(1).split(Pattern.quote(mList.group(2)))).contains(sValue);
			}
			else {
				bMatch = sValue.equals(mTerm.group(3).replaceAll("^(['\"])(.*)\\1$", "$2")) == mTerm.group(2).equals("==");
			}
			if (!bMatch) {
				return (false);
			}
		}
		return (true);
	}
}
