import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * VTCPredefinedPromotionChecks is the implementation of the lifecycle check event methods.
 * 
 */
public class VTCPredefinedPromotionChecks_mxJPO
{
	private static final XLogger _log =  XLoggerFactory.getXLogger(VTCPredefinedPromotionChecks_mxJPO.class);	

	/**
	 * The constructor.
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param args - an array of String arguments for this constructor.
	 */
	public VTCPredefinedPromotionChecks_mxJPO(Context context, String[] args)
	{
	}

	/**
	 * The main entry method to run the checks
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param args[0] - Object Id
	 * @param args[1] - Current state
	 * @param args[2] - Next state
	 * @return 0 if promotion allowed, 1 if promotion denied
	 */
	public int MainEntryPromotionChecks(Context context, String[] args)
	{
			// Promotions by User Agent or by a person with System privileges skip every check and
			// are always allowed.
			if (isUserAgentOrSystem(context)) {
				return 0;
			}
		String strType = "";
		String strName = "";
		String strRevision = "";
		String strV_Name = "";
		String strTitle = "";
		String strKindOf = "";
		
		String sObjID = args[0];
		String sCState = args[1];
		String sNState = args[2];
		_log.debug("ObjID = {}\nCState = {}\nNState = {}",sObjID,sCState,sNState);
		// Get type basics
		String sDerived = "false";
		try {
			String delim = "|";
			// The dump gives type|kindOf|name|revision|V_Name|Title. Title comes last and takes
			// the rest of the line, so a '|' inside it stays in the title. Only the first
			// delimiter is tested; any other missing one throws, and every failure here denies the
			// promotion.
			String sT = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 $4 $5 $6 $7 dump $8", new String[] { sObjID, "type",
			        "type.kindOf", "name", "revision", "attribute[PLMEntity.V_Name]", "attribute[Title]", delim }).trim();
			int iIdx1 = sT.indexOf('|');
			if (iIdx1 == -1) {
				throw (new Exception("Internal ERROR"));
			}
			int iIdx2 = sT.indexOf(delim, iIdx1 + 1);
			int iIdx3 = sT.indexOf(delim, iIdx2 + 1);
			int iIdx4 = sT.indexOf(delim, iIdx3 + 1);
			int iIdx5 = sT.indexOf(delim, iIdx4 + 1);
			strType = sT.substring(0, iIdx1);
			strKindOf = sT.substring(iIdx1 + 1, iIdx2);
			strName = sT.substring(iIdx2 + 1, iIdx3);
			strRevision = sT.substring(iIdx3 + 1, iIdx4);
			strV_Name = sT.substring(iIdx4 + 1, iIdx5);
			strTitle = sT.substring(iIdx5 + 1);
			// Objects whose kindOf contains PLMEntity are passed to the checks as derived, so
			// their notices name them by V_Name.
			if (strKindOf.indexOf("PLMEntity") != -1) {
				sDerived = "true";
			}
			else {
				sDerived = "false";
			}
		}
		catch (Exception e) {
			_log.catching(e);
			_log.debug("Error while getting Basics from BO");
			return (1);
		}
		// Walk the derivation tree up to get controls
		String sPrefix = "PromotionChecks_";
		String strPage = "";
		String sCurrentType = strType;
		String sAbstract = "FALSE";
		String sPkgCustom = "FALSE";
		int iReturn = 0;
		int iChecks = 0;
		StringBuffer sbNbrOfChecks = null;
		Properties pFileList = null;
		// The walk starts at the object's own type and climbs to the parent while the type just
		// reached is not abstract, or is abstract but comes from a custom package. It stops at an
		// abstract, non-custom parent and allows the promotion, because no page was found below
		// it.
		while ((sAbstract.equalsIgnoreCase("FALSE")) || ((sAbstract.equalsIgnoreCase("TRUE")) && (sPkgCustom.equalsIgnoreCase("TRUE")))) {
			// For a type T the page looked up is "PromotionChecks_T.properties", since PageExists
			// appends the extension.
			strPage = sPrefix.concat(sCurrentType);
			// Check if page object exists
			pFileList = PageExists(context, strPage);
			if (null != pFileList) {
				if (null == pFileList) {
					_log.debug("properties is null");
				}
				_log.debug("Page object found for type \"{}\".", sCurrentType);
				StringBuffer sbTmp = new StringBuffer("");
				String sKey = "NbrOfChecks";
				if(getKeyValueFromFile(pFileList,sKey,sbTmp)==0) {
					sbNbrOfChecks = sbTmp;
				}

				// This is null when NbrOfChecks is present but empty or equal to its own key name,
				// and the promotion is then denied. An absent or non-numeric value denies too.
				if (null != sbNbrOfChecks) {
					try {
						iChecks = Integer.parseInt(sbNbrOfChecks.toString());
					}
					catch (NumberFormatException e) {
						_log.catching(e);
						iReturn = 1;
						break;
					}
					_log.debug("{} = {}\niChecks = {}",sKey,sbNbrOfChecks,iChecks);
					// Checks are numbered from 1 to NbrOfChecks and read from the keys Check<i>,
					// Transition<i>, ChildType<i> and AttName<i>. The first failing check stops
					// the loop.
					for (int i = 1; i <= iChecks; i++) {
						StringBuffer sbCheck = new StringBuffer();
						StringBuffer sbChildType = new StringBuffer();
						StringBuffer sbAttName = new StringBuffer();
						StringBuffer sbTransition = new StringBuffer();
						boolean bToBeProcessed = false;
						// A Check<i> key that is absent reads as empty and is refused here, the
						// same as an unreadable entry.
						if ((getPromotionCheck(pFileList, strPage, Integer.toString(i), sbCheck, sbTransition, sbChildType, sbAttName) != 0) || sbCheck.toString().equals("")) {
							_log.debug("Error while retrieving check tags");
							iReturn = 1;
							break;
						}
						// An empty Transition<i> applies the check to every transition. Otherwise
						// the form is From+To: "IN_WORK+FROZEN" runs the check only when the
						// object goes from IN_WORK to FROZEN. A value without '+' denies the
						// promotion.
						if (sbTransition.toString().equals("")) {
							bToBeProcessed = true;
						}
						else {
							int iIdx = sbTransition.toString().indexOf("+");
							if (iIdx == -1) {
								iReturn = 1;
								break;
							}
							String strFrom = sbTransition.substring(0, iIdx);
							String strTo = sbTransition.substring(iIdx + 1);
							if (strFrom.equals(sCState) && (strTo.equals(sNState))) {
								bToBeProcessed = true;
							}
						}
						if (bToBeProcessed) {
							Method m = null;
							try {
								// Check<i> must name a public method of this class taking
								// (Context, String[]). getMethod finds only public methods, and an
								// unknown name denies the promotion through the catch below.
								m = this.getClass().getMethod(sbCheck.toString(), new Class[] { Context.class, String[].class });
								// The order here must match the args[0..8] layout documented on
								// each check method.
								String[] saCheckArgs = new String[] { sObjID, sNState, sbChildType.toString(), sbAttName.toString(), strName, strV_Name, strTitle, strRevision, sDerived };
								// Without a child type, the check gets the current type
								if (sbChildType.toString().equals(""))
									saCheckArgs[2] = sCurrentType;
								Object objRet = m.invoke(this, context, saCheckArgs);
								// The checks return int, boxed to Integer, whose hashCode is the
								// value itself. Only 1 stops the loop; any other value lets it
								// continue.
								iReturn = objRet.hashCode();
								if(iReturn == 1) {
									break;
								}
							}
							catch (Exception e) {
								_log.catching(e);
								iReturn = 1;
								break;
							}
						}
					}
					// Only the nearest type that has a page is used. Pages of parent types are
					// never consulted once one is found.
					break;
				}
				else {
					_log.debug("No \"NbrOfChecks\" tag found.");
					iReturn = 1;
					break;
				}
			}
			else {
				_log.debug("No page object found for type \"{}\".", sCurrentType);
				try {
					// The dump gives parent|abstract|custom. With no parent the output is empty
					// and the promotion is allowed.
					String sT = MqlUtil.mqlCommand(context, "print type $1 select $2 $3 $4 dump $5", new String[] { sCurrentType, "derived", "derived.abstract",
					        "derived.package.custom", "|" }).trim();
					if (!sT.equals("")) {
						int iIdx = sT.indexOf('|');
						if (iIdx == -1) {
							throw (new Exception("Internal ERROR"));
						}
						sCurrentType = sT.substring(0, iIdx);
						sAbstract = sT.substring(iIdx + 1);
						iIdx = sAbstract.indexOf('|');
						if (iIdx == -1) {
							sPkgCustom = "FALSE";
						}
						else {
							sPkgCustom = sAbstract.substring(iIdx + 1);
							sAbstract = sAbstract.substring(0, iIdx);
						}
						_log.debug("Parent type: \"{}\" - \"{}\" - \"{}\"",sCurrentType,sAbstract,sPkgCustom);
					}
					else {
						_log.debug("No derived type with controls");
						iReturn = 0;
						break;
					}
				}
				catch (Exception e) {
					_log.catching(e);
					iReturn = 1;
					break;
				}
			}
		}
		// Any result other than 1 counts as allowed.
		if (iReturn == 1)
			return (1);
		else
			return (0);
	}

	/**
	 * Returns 1 when the value is empty or equals the key name. An absent key makes getProperty
	 * return null; the NullPointerException is caught and the key reads as an empty value with
	 * success. So absent keys pass, while present but empty keys fail.
	 */
	private int getKeyValueFromFile(Properties pList, String sKey, StringBuffer sbValue) {
		String sLine = "";
		try {
			sLine = pList.getProperty(sKey);
			if(sLine.equals(sKey) || sLine.equals("")) return(1);
			sbValue.append(sLine);
			return(0);
		}
		catch (NullPointerException npe) {
			sbValue.append("");
			return(0);
		}
		catch (Exception e) {
			_log.catching(e);
			return(1);
		}
	}

	/**
	 * All four keys must pass getKeyValueFromFile. An optional key such as AttName<i> must be left
	 * out, not written empty, or the whole check is refused.
	 */
	private int getPromotionCheck(Properties pList, String sPage, String sNumber, StringBuffer sbCheck, StringBuffer sbTransition, StringBuffer sbChildType, StringBuffer sbAttName) {
		String sCheck = "Check";
		String sTransition = "Transition";
		String sChildType = "ChildType";
		String sAttName = "AttName";

		if ((getKeyValueFromFile(pList, sCheck.concat(sNumber), sbCheck) != 0)) { return (1); }
		if(getKeyValueFromFile(pList,sTransition.concat(sNumber),sbTransition)!=0) { return (1); }
		if(getKeyValueFromFile(pList,sChildType.concat(sNumber),sbChildType)!=0) { return (1); }
		if(getKeyValueFromFile(pList,sAttName.concat(sNumber),sbAttName)!=0) { return (1); }
		return (0);
	}
	
	/**
	 * Unconditional check, stop the promotion and send a notice
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param args[0] - Object Id
	 * @param args[1] - Next state
	 * @param args[2] - Child Type
	 * @param args[3] - Attribute Name
	 * @param args[4] - Object Name
	 * @param args[5] - Object V_Name
	 * @param args[6] - Object Title
	 * @param args[7] - Object Revision
	 * @param args[8] - Derived / Custom
	 * @return 1 means that the promotion is prevented
	 */
	public int InconditionalReject(Context context, String[] args) {
		SendNotice(context, "InconditionalReject", "", args[4], args[5], args[6], args[7], args[8]);
		_log.debug("InconditionalReject");
		return (1);
	}
	
	/**
	 * Send the notice if the role is VPLMExperimenter
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param args[0] - Object Id
	 * @param args[1] - Next state
	 * @param args[2] - Child Type
	 * @param args[3] - Attribute Name
	 * @param args[4] - Object Name
	 * @param args[5] - Object V_Name
	 * @param args[6] - Object Title
	 * @param args[7] - Object Revision
	 * @param args[8] - Derived / Custom
	 * @return 0 ok, 1 not allowed
	 */
	public int RejectOnExperimenter(Context context, String[] args) {
		_log.debug("RejectOnExperimenter");
		// The role is matched by prefix, so any role string starting with ctx::VPLMExperimenter
		// matches.
		if (context.getSession().getRole().startsWith("ctx::VPLMExperimenter")) {
			SendNotice(context, "RejectOnExperimenter", "", args[4], args[5], args[6], args[7], args[8]);
			return (1);
		}
		else {
			return (0);
		}
	}
	
	/**
	 * Send the notice if the role is VPLMCreator
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param args[0] - Object Id
	 * @param args[1] - Next state
	 * @param args[2] - Child Type
	 * @param args[3] - Attribute Name
	 * @param args[4] - Object Name
	 * @param args[5] - Object V_Name
	 * @param args[6] - Object Title
	 * @param args[7] - Object Revision
	 * @param args[8] - Derived / Custom
	 * @return 0 ok, 1 not allowed
	 */
	public int RejectOnCreator(Context context, String[] args) {
		_log.debug("RejectOnCreator");
		if (context.getSession().getRole().startsWith("ctx::VPLMCreator")) {
			SendNotice(context, "RejectOnCreator", "", args[4], args[5], args[6], args[7], args[8]);
			return (1);
		}
		else {
			return (0);
		}
	}
	
	/**
	 * Send the notice if the role is VPLMProjectLeader
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param args[0] - Object Id
	 * @param args[1] - Next state
	 * @param args[2] - Child Type
	 * @param args[3] - Attribute Name
	 * @param args[4] - Object Name
	 * @param args[5] - Object V_Name
	 * @param args[6] - Object Title
	 * @param args[7] - Object Revision
	 * @param args[8] - Derived / Custom
	 * @return 0 ok, 1 not allowed
	 */
	public int RejectOnLeader(Context context, String[] args) {
		_log.debug("RejectOnLeader");
		if (context.getSession().getRole().startsWith("ctx::VPLMProjectLeader")) {
			SendNotice(context, "RejectOnLeader", "", args[4], args[5], args[6], args[7], args[8]);
			return (1);
		}
		else {
			return (0);
		}
	}
	
	/**
	 * Send the notice if the project type for this object is StandardTeam
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param args[0] - Object Id
	 * @param args[1] - Next state
	 * @param args[2] - Child Type
	 * @param args[3] - Attribute Name
	 * @param args[4] - Object Name
	 * @param args[5] - Object V_Name
	 * @param args[6] - Object Title
	 * @param args[7] - Object Revision
	 * @param args[8] - Derived / Custom
	 * @return 0 ok, 1 not allowed
	 */
	public int RejectOnStandardData(Context context, String[] args) {
		try {
			_log.debug("RejectOnStandardData");
			int iIdx = -1;
			String sObjID = args[0];
			String sT = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump $3",
			        new String[] { sObjID, "project.property[FAMILY].value", "|" }).trim();
			// StandardTeam may appear anywhere in the dumped family value.
			iIdx = sT.indexOf("StandardTeam");
			if (iIdx == -1) {
				return (0);
			}
			else {
				SendNotice(context, "RejectOnStandardData", "", args[4], args[5], args[6], args[7], args[8]);
				return (1);
			}
		}
		catch (Exception e) {
			_log.catching(e);
			return (1);
		}

	}
	
	/**
	 * Check if all the commonly governed children (by this object) are at (at least) the target state
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param args[0] - Object Id
	 * @param args[1] - Next state
	 * @param args[2] - Child Type
	 * @param args[3] - Attribute Name
	 * @param args[4] - Object Name
	 * @param args[5] - Object V_Name
	 * @param args[6] - Object Title
	 * @param args[7] - Object Revision
	 * @param args[8] - Derived / Custom
	 * @return 0 ok, 1 not allowed
	 */
	public int RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState(Context context, String[] args) {
		try {
			_log.debug("RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState");
			String sPolicy = "";
			int iIdx;
			String sObjID = args[0];
			String sNextState = args[1];
			String sSelPolicy = "policy";
			String sSelProject = "project";
			String sT = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 dump $4", new String[] { sObjID, sSelPolicy,
			        sSelProject, "|" }).trim();
			iIdx = sT.indexOf('|');
			if (iIdx == -1) {
				throw (new Exception("Internal ERROR"));
			}
			sPolicy = sT.substring(0, iIdx);
			// Get list of states to check
			String sStateOrder = getStateOrder(sPolicy, sNextState);
			if ("".equals(sStateOrder)) {
				SendNotice(context, "RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState_UnsupportedPolicy", "",
				        args[4], args[5], args[6], args[7], args[8]);
				return (1);
			}
			String sSel = "current";
			String sExpandLine = "expand bus $1 recurse to 1 from select bus $2 $3 where $4 select rel where $5 dump $6";
			// This selects first-level children with the same policy, other than the object
			// itself, whose state is in the lagging list. For EC Part going to Release that list
			// is Preliminary,Review,Approved,Obsolete. Derived and EBOM History relations are
			// ignored.
			String strWhere = "current matchlist '" + sStateOrder + "' ',' && policy == \"" + sPolicy + "\" && id != " + sObjID;
			String strWhereRel = "type != Derived && type != 'EBOM History'";
			// Get the number of incomplete partners
			String sChildren = MqlUtil.mqlCommand(context, sExpandLine, new String[] { sObjID, sSelPolicy, sSel, strWhere,
			        strWhereRel, "|" }).trim();
			// No lagging child means the promotion is allowed.
			if (sChildren.length() == 0) {
				return (0);
			}
			String strDelim = "\n";
			String[] saChildren = sChildren.split(strDelim);
			// Manage CIO the same way as minus one
			String sWhereAux = strWhere + " && attribute[PLMCoreRepReference.V_isOnceInstantiable] == TRUE";
			String sOnceInstantiable = MqlUtil.mqlCommand(context, sExpandLine, new String[] { sObjID, sSelPolicy, sSel, sWhereAux, strWhereRel,
			        "|" }).trim();
			if (sOnceInstantiable.length() != 0) {
				String[] saOnceInstantiable = sOnceInstantiable.split(strDelim);
				if (saChildren.length == saOnceInstantiable.length) {
					return (0);
				}
				else {
					SendNotice(context, "RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState", "", args[4], args[5],
					        args[6], args[7], args[8]);
					return (1);
				}
			}
			// Empty result for CIO
			SendNotice(context, "RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState", "", args[4], args[5], args[6],
			        args[7], args[8]);
			return (1);
		}
		catch (Exception e) {
			_log.catching(e);
			return (1);
		}
	}
	
	/**
	 * Check if all the commonly governed children (by this object) are at (at least) the target state
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param args[0] - Object Id
	 * @param args[1] - Next state
	 * @param args[2] - Child Type
	 * @param args[3] - Attribute Name
	 * @param args[4] - Object Name
	 * @param args[5] - Object V_Name
	 * @param args[6] - Object Title
	 * @param args[7] - Object Revision
	 * @param args[8] - Derived / Custom
	 * @return 0 ok, 1 not allowed
	 */
	public int RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState(Context context, String[] args) {
		try {
			_log.debug("RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState");
			String sPolicy = "";
			int iIdx;
			String sObjID = args[0];
			String sNextState = args[1];
			String sObjType = args[2];
			String sSelPolicy = "policy";
			String sSelProject = "project";
			String sT = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 dump $4", new String[] { sObjID, sSelPolicy,
			        sSelProject, "|" }).trim();
			iIdx = sT.indexOf('|');
			if (iIdx == -1) {
				throw (new Exception("Internal ERROR"));
			}
			sPolicy = sT.substring(0, iIdx);
			// MainEntryPromotionChecks puts the current type here when ChildType<i> is empty, so
			// an empty value only occurs on a direct call.
			if (sObjType.length() == 0) {
				throw (new Exception("Internal ERROR"));
			}
			// Get list of states to check
			String sStateOrder = getStateOrder(sPolicy, sNextState);
			if ("".equals(sStateOrder)) {
				SendNotice(context, "RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState_UnsupportedPolicy", "",
				        args[4], args[5], args[6], args[7], args[8]);
				return (1);
			}
			String sExpandLine = "expand bus $1 recurse to 1 from select bus $2 $3 where $4 select rel where $5 dump $6";
			String sSel = "current";
			// Same filter as the unstructured check, restricted to children of kind sObjType.
			String strWhere = "type.kindof[" + sObjType + "] == TRUE && current matchlist '" + sStateOrder + "' ','" + " && policy == '" + sPolicy + "' && id != " + sObjID;
			String strWhereRel = "type != Derived && type != 'EBOM History'";
			// Get the number of incomplete partners of the given type
			String sChildren = MqlUtil.mqlCommand(context, sExpandLine, new String[] { sObjID, sSelPolicy, sSel, strWhere,
			        strWhereRel, "|" }).trim();
			if (sChildren.length() == 0) {
				_log.debug("No data found");
				return (0);
			}
			String strDelim = "\n";
			String[] saChildren = sChildren.split(strDelim);
			// Manage CIO the same way as minus one
			String sWhereAux = strWhere + " && attribute[PLMCoreRepReference.V_isOnceInstantiable] == TRUE";
			String sOnceInstantiable = MqlUtil.mqlCommand(context, sExpandLine, new String[] { sObjID, sSelPolicy, sSel, sWhereAux, strWhereRel,
			        "|" }).trim();
			if (sOnceInstantiable.length() != 0) {
				String[] saOnceInstantiable = sOnceInstantiable.split(strDelim);
				if (saChildren.length == saOnceInstantiable.length) {
					return (0);
				}
				else {
					SendNotice(context, "RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState", "", args[4], args[5],
					        args[6], args[7], args[8]);
					return (1);
				}
			}
			// Empty result for CIO
			SendNotice(context, "RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState", "", args[4], args[5], args[6],
			        args[7], args[8]);
			return (1);
		}
		catch (Exception e) {
			_log.catching(e);
			return (1);
		}
	}
	
	/**
	 * Check if this attribute has been valued
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param args[0] - Object Id
	 * @param args[1] - Next state
	 * @param args[2] - Child Type
	 * @param args[3] - Attribute Name
	 * @param args[4] - Object Name
	 * @param args[5] - Object V_Name
	 * @param args[6] - Object Title
	 * @param args[7] - Object Revision
	 * @param args[8] - Derived / Custom
	 * @return 0 ok, 1 not allowed
	 */
	public int RejectIfAttributeNotValuated(Context context, String[] args) {
		try {
			_log.debug("RejectIfAttributeNotValuated");
			String sObjID = args[0];
			String sAttributeName = args[3];
			String sSel = "type";
			String sT = MqlUtil.mqlCommand(context, "print attribute $1 select $2 dump $3", new String[] { sAttributeName, sSel,
			        "|" }).trim();
			String sDef = "";
			// Only string and real attributes are checked, against "" and "0.0". All other
			// attribute types always pass.
			if (sT.equalsIgnoreCase("string")) {
				sDef = "";
			}
			else if (sT.equalsIgnoreCase("real")) {
				sDef = "0.0";
			}
			else
				return (0);
			sSel = "attribute[" + sAttributeName + "].value";
			sT = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump $3", new String[] { sObjID, sSel, "|" }).trim();
			// The comparison is on the text printed by MQL, not a parsed number.
			if (sT.equals(sDef)) {
				SendNotice(context, "RejectIfAttributeNotValuated", sAttributeName, args[4], args[5], args[6], args[7], args[8]);
				return (1);
			}
			else
				return (0);
		}
		catch (Exception e) {
			_log.catching(e);
			return (1);
		}
	}
	
	/**
	 * Send the notice of a rejected check.
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param sKey - Notice name
	 * @param sAttName - Attribute name
	 * @param sName - Object Name
	 * @param sVName - Object V_Name
	 * @param sTitle - Object Title
	 * @param sRevision - Object Revision
	 * @param sDerived - Derived / Custom
	 */
	private void SendNotice(Context context, String sKey, String sAttName, String sName, String sVName, String sTitle,
	        String sRevision, String sDerived) {
		try {
			_log.debug("Name     = {}\nV_Name   = {}\nTitle    = {}\nRevision = {}",sName,sVName,sTitle,sRevision);
			String sMessage = EnoviaResourceBundle.getProperty(context, "emxVPLMAdministrationStringResource", context
			        .getSession().getLocale(), "OOTBParameterization.LifecycleTransitionCheck.Notice." + sKey);
			// Derived objects are named by V_Name, others by Title, falling back to Name; the
			// revision is appended into {0}.
			if ("true".equalsIgnoreCase(sDerived)) {
				sMessage = sMessage.replace("{0}", sVName + " " + sRevision);
			}
			else {
				if (sTitle.equals("")) {
					sMessage = sMessage.replace("{0}", sName + " " + sRevision);
				}
				else {
					sMessage = sMessage.replace("{0}", sTitle + " " + sRevision);
				}
			}
			if (!sAttName.equals("")) {
				// {1} becomes the localized attribute label from emxFramework.Attribute.<name>,
				// and only when an attribute name is given.
				sMessage = sMessage.replace("{1}", EnoviaResourceBundle.getProperty(context, "emxFrameworkStringResource", context
				        .getSession().getLocale(), "emxFramework.Attribute." + sAttName));
			}
			_log.debug("Sent notice : {}",sMessage);
			// Failures to send the notice are only logged; the caller's return value still decides
			// the promotion.
			MqlUtil.mqlCommand(context, "notice $1", new String[] { sMessage });
		}
		catch (Exception e) {
			_log.catching(e);
		}
	}
	
	/**
	 * Check if the page exists among the tree.
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param sCurrentPage - the current page object name
	 * @return null if does not exist
	 */
	private Properties PageExists(Context context, String sCurrentPage) {
		String sRetour = "";
		Properties props = new Properties();
		boolean bPageExists = false;
		sCurrentPage = sCurrentPage + ".properties";
		bPageExists = ListPage(context, sCurrentPage);
		if (bPageExists) {
			try {
				// The page content is parsed as a properties file. Any read error returns null,
				// which the caller treats like a missing page and climbs to the parent type.
				sRetour = MqlUtil.mqlCommand(context, "print page $1 select content dump", new String[] { sCurrentPage }).trim();
				props.load(new ByteArrayInputStream(sRetour.getBytes()));
				return (props);
			}
			catch (Exception e) {
				_log.catching(e);
				return (null);
			}
		}
		else {
			return (null);
		}

	}
	
	/**
	 * List the page
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @return boolean
	 */
	private boolean ListPage(Context context, String sPageName) {
		try {
			String sTmp = MqlUtil.mqlCommand(context, "list page $1", new String[] { sPageName }).trim();
			if (sTmp == null) {
				return (false);
			}
			else {
				// The page counts as existing only when the listing equals the exact name.
				if (sPageName.equals(sTmp.trim())) {
					return (true);
				}
				else {
					return (false);
				}
			}
		}
		catch (Exception e) {
			_log.catching(e);
			return (false);
		}
	}
	
	/**
	 * Get the list of states to check
	 * @param sPolicy - Policy to be considered
	 * @param sNextState - Next state
	 * @return the states list
	 */
	private String getStateOrder(String sPolicy, String sNextState) {
		// The result lists the states a child may not be in: every state before the target plus
		// the other end state. An unknown target yields "", and the checks reject with the
		// UnsupportedPolicy notice. Every policy other than EC Part uses the upper-case state set.
		if (sPolicy.equals("EC Part")) {
			if (sNextState.equals("Review")) {
				return ("Preliminary,Obsolete");
			}
			else if (sNextState.equals("Approved")) {
				return ("Preliminary,Review,Obsolete");
			}
			else if (sNextState.equals("Release")) {
				return ("Preliminary,Review,Approved,Obsolete");
			}
			else if (sNextState.equals("Obsolete")) {
				return ("Preliminary,Review,Approved,Release");
			}
			else {
				return ("");
			}
		}
		else {
			if (sNextState.equals("IN_WORK")) {
				return ("REMOVED,PRIVATE,OBSOLETE");
			}
			else if (sNextState.equals("FROZEN")) {
				return ("REMOVED,PRIVATE,IN_WORK,OBSOLETE");
			}
			else if (sNextState.equals("RELEASED")) {
				return ("REMOVED,PRIVATE,IN_WORK,FROZEN,OBSOLETE");
			}
			else if (sNextState.equals("OBSOLETE")) {
				return ("REMOVED,PRIVATE,IN_WORK,FROZEN,RELEASED");
			}
			else {
				return ("");
			}
		}
	}
	
	private boolean isUserAgentOrSystem(Context context)
	{
		String mqlResponse = "";
		String mqlCommand = "";
		
		try
		{
			// The comparison ignores case. A failure reading the system flag is treated as an
			// ordinary user, so the checks still run.
			if(context.getUser().equalsIgnoreCase("User Agent"))
			{
				_log.debug("User Agent is the current user");
				return true;
			}
			mqlCommand = "list person $1 select $2 dump;";
			mqlResponse = MqlUtil.mqlCommand(context, mqlCommand, new String[]{context.getUser(), "system"});
			
			if(mqlResponse.equalsIgnoreCase("TRUE"))
			{
				_log.debug("Current user has System privileges");
				return true;
			}
			return false;
		} catch (MatrixException e)
		{
			_log.catching(e);
			return false;
		}
	}
}
