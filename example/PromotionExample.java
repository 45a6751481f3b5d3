import java.nio.file.Files;
import java.nio.file.Path;

import matrix.db.Context;

/**
 * PromotionExample does the host's part: it fills the stand-in of the host with a small structure,
 * loads the sample page of the object's type and promotes the object through
 * MainEntryPromotionChecks, as the host does when it runs the lifecycle check.
 */
public class PromotionExample
{
	/**
	 * Promotes the example's bike and prints whether that is allowed, and each notice sent.
	 * @param saArgs - the session's role, the current state and the next state.
	 */
	public static void main(String[] saArgs) throws Exception
	{
		if (saArgs.length != 3) {
			System.out.println("Arguments: ROLE CURRENT NEXT, for example ctx::VPLMCreator.Company.Default IN_WORK FROZEN");
			return;
		}
		Context context = new Context("Jo", saArgs[0]);
		context.set("person", "Jo", "system", "FALSE");
		// The type tree: an abstract root, an abstract type of a custom package, a concrete type.
		context.set("type", "PLMEntity", "abstract", "TRUE");
		context.set("type", "VTCReference", "derived", "PLMEntity").set("type", "VTCReference", "abstract", "TRUE");
		context.set("type", "VTCReference", "package", "VTCCustom").set("package", "VTCCustom", "custom", "TRUE");
		context.set("type", "VTCBike", "derived", "VTCReference").set("type", "VTCBike", "abstract", "FALSE");
		context.set("attribute", "PLMEntity.V_description", "type", "string");
		context.set("project", "Bikes", "property[FAMILY]", "BikeTeam");
		// The bike, and two children connected from it: the wheel is behind the frame.
		addObject(context, "1001", "Road bike", saArgs[1]);
		context.set("bus", "1001", "attribute[PLMEntity.V_description]", "Carbon road bike");
		addObject(context, "1002", "Frame", "FROZEN");
		addObject(context, "1003", "Wheel", "IN_WORK");
		context.set("rel", "2001", "type", "VTCInstance").set("rel", "2001", "from", "1001").set("rel", "2001", "to", "1002");
		context.set("rel", "2002", "type", "VTCInstance").set("rel", "2002", "from", "1001").set("rel", "2002", "to", "1003");
		String sPage = "PromotionChecks_VTCBike.properties";
		context.set("page", sPage, "content", Files.readString(Path.of("example", sPage)));

		int iReturn = new VTCPredefinedPromotionChecks_mxJPO(context, new String[0]).MainEntryPromotionChecks(context,
		        new String[] { "1001", saArgs[1], saArgs[2] });
		System.out.println("Promotion of Road bike A from " + saArgs[1] + " to " + saArgs[2] + ": " + ((iReturn == 0) ? "allowed" : "denied"));
		for (String sNotice : context.getNotices()) {
			System.out.println("Notice: " + sNotice);
		}
	}

	/**
	 * Adds one bike of revision A under the policy VPLM_SMB in the project Bikes.
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param sId - the object's id.
	 * @param sVName - its V_Name and Title.
	 * @param sState - its current state.
	 */
	private static void addObject(Context context, String sId, String sVName, String sState)
	{
		context.set("bus", sId, "type", "VTCBike").set("bus", sId, "name", "bike-" + sId).set("bus", sId, "revision", "A");
		context.set("bus", sId, "policy", "VPLM_SMB").set("bus", sId, "current", sState).set("bus", sId, "project", "Bikes");
		context.set("bus", sId, "attribute[PLMEntity.V_Name]", sVName).set("bus", sId, "attribute[Title]", sVName);
	}
}
