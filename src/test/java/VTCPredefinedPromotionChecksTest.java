/*
 * Tests run VTCPredefinedPromotionChecks_mxJPO through MainEntryPromotionChecks against an
 * in-memory Context. Each test builds a context with newContext, stores a check page with setPage,
 * calls promote for one transition of o1, and asserts the return code (0 allowed, 1 denied) and
 * the notices the context collected. Notices pile up across promotions on one context, so a test
 * either starts a new context or clears the list before comparing. Pages give NbrOfChecks and, per
 * check N, CheckN with optional TransitionN, ChildTypeN or AttNameN.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

/**
 * Tests of VTCPredefinedPromotionChecks_mxJPO, each promotion run through MainEntryPromotionChecks
 * as the host runs it, on a page PromotionChecks_<Type>.properties.
 */
class VTCPredefinedPromotionChecksTest
{
	private static final String CREATOR = "ctx::VPLMCreator.Company.Default";
	private static final String LEADER = "ctx::VPLMProjectLeader.Company.Default";

	/**
	 * Fills a context: the types PLMEntity (abstract) &gt; VTCReference (abstract, custom package)
	 * &gt; VTCPart, and the object o1 of type VTCPart, V_Name Frame, revision A, in IN_WORK.
	 */
	private static Context newContext(String sRole)
	{
		// Jo has no person entry, so the user is neither the user agent nor a system person and
		// the checks do run.
		Context context = new Context("Jo", sRole);
		context.set("type", "PLMEntity", "abstract", "TRUE");
		context.set("type", "VTCReference", "derived", "PLMEntity").set("type", "VTCReference", "abstract", "TRUE");
		context.set("type", "VTCReference", "package", "VTCCustom").set("package", "VTCCustom", "custom", "TRUE");
		context.set("type", "VTCPart", "derived", "VTCReference").set("type", "VTCPart", "abstract", "FALSE");
		context.set("attribute", "Title", "type", "string");
		// o1 is the object every promote call acts on; null means it gets no relationship.
		addChild(context, "o1", "VTCPart", "IN_WORK", null);
		return (context);
	}

	/**
	 * Adds an object of policy VPLM_SMB, connected from o1 by a relationship of sRelType unless that is null.
	 */
	private static void addChild(Context context, String sId, String sType, String sState, String sRelType)
	{
		// Every object has V_Name Frame and revision A, so notices about VTC types read "Frame A";
		// the name N-<id> shows only when a notice falls back to it.
		context.set("bus", sId, "type", sType).set("bus", sId, "name", "N-" + sId).set("bus", sId, "revision", "A");
		context.set("bus", sId, "policy", "VPLM_SMB").set("bus", sId, "current", sState).set("bus", sId, "project", "Bikes");
		context.set("bus", sId, "attribute[PLMEntity.V_Name]", "Frame").set("bus", sId, "attribute[Title]", "Frame title");
		if (sRelType != null) {
			// The rel id is r plus the child's id and always starts at o1, so children are one
			// level deep; adding the same id again overwrites the relationship.
			context.set("rel", "r" + sId, "type", sRelType).set("rel", "r" + sId, "from", "o1").set("rel", "r" + sId, "to", sId);
		}
	}

	private static void setPage(Context context, String sType, String sContent)
	{
		// Setting the page of a type again replaces its content, which lets a test change the
		// checks on the same context.
		context.set("page", "PromotionChecks_" + sType + ".properties", "content", sContent);
	}

	private static int promote(Context context, String sCurrent, String sNext)
	{
		// A new instance per call, with no constructor arguments; the entry arguments are the
		// object id, its current state and the next state.
		return (new VTCPredefinedPromotionChecks_mxJPO(context, new String[0]).MainEntryPromotionChecks(context, new String[] { "o1", sCurrent, sNext }));
	}

	private static List<String> refused(String sObject, String sWhy)
	{
		// The one notice expected from a denial, in the same form for every check.
		return (List.of("The promotion of " + sObject + " is refused: " + sWhy));
	}

	@Test
	void entryRunsTheChecksOfTheTransitionUntilTheFirstDenial()
	{
		// Check1 applies only from IN_WORK to FROZEN, while Check2 has no transition and applies
		// to every one.
		String sPage = "NbrOfChecks=2\nCheck1=InconditionalReject\nTransition1=IN_WORK+FROZEN\nCheck2=RejectOnLeader\n";
		Context context = newContext(LEADER);
		setPage(context, "VTCPart", sPage);
		// Check1 denies, and the single notice shows Check2 was never run.
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
		assertEquals(refused("Frame A", "this transition is not allowed."), context.getNotices());
		context = newContext(LEADER);
		setPage(context, "VTCPart", sPage);
		// Check1 does not apply to this transition, so Check2 decides and denies the leader.
		assertEquals(1, promote(context, "IN_WORK", "RELEASED"));
		assertEquals(refused("Frame A", "a Project Leader may not promote it."), context.getNotices());
		context = newContext(CREATOR);
		setPage(context, "VTCPart", sPage);
		// A creator passes both checks, and no notice is sent.
		assertEquals(0, promote(context, "PRIVATE", "IN_WORK"));
		assertEquals(List.of(), context.getNotices());
	}

	@Test
	void inconditionalRejectDenies()
	{
		Context context = newContext(LEADER);
		setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=InconditionalReject");
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
		assertEquals(refused("Frame A", "this transition is not allowed."), context.getNotices());
	}

	@Test
	void roleChecksDenyTheirRoleOnly()
	{
		// Each row gives a check, the role it denies and its reason; the viewer role below passes
		// all three.
		String[][] saaCases = { { "RejectOnExperimenter", "ctx::VPLMExperimenter.Company.Default", "an Experimenter may not promote it." },
		        { "RejectOnCreator", CREATOR, "a Creator may not promote it." }, { "RejectOnLeader", LEADER, "a Project Leader may not promote it." } };
		for (String[] saCase : saaCases) {
			Context context = newContext(saCase[1]);
			setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=" + saCase[0]);
			assertEquals(1, promote(context, "IN_WORK", "FROZEN"), saCase[0]);
			assertEquals(refused("Frame A", saCase[2]), context.getNotices());
			context = newContext("ctx::VPLMViewer.Company.Default");
			setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=" + saCase[0]);
			assertEquals(0, promote(context, "IN_WORK", "FROZEN"), saCase[0]);
		}
	}

	@Test
	void standardDataIsDenied()
	{
		Context context = newContext(LEADER);
		setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=RejectOnStandardData");
		// The project's FAMILY property decides: BikeTeam passes, while Shared StandardTeam, set
		// below over it, is denied.
		context.set("project", "Bikes", "property[FAMILY]", "BikeTeam");
		assertEquals(0, promote(context, "IN_WORK", "FROZEN"));
		context.set("project", "Bikes", "property[FAMILY]", "Shared StandardTeam");
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
		assertEquals(refused("Frame A", "it is standard data."), context.getNotices());
	}

	@Test
	void laggingChildDenies()
	{
		Context context = newContext(LEADER);
		setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState");
		// c1 already in FROZEN does not hold o1 back.
		addChild(context, "c1", "VTCPart", "FROZEN", "VTCInstance");
		assertEquals(0, promote(context, "IN_WORK", "FROZEN"));
		addChild(context, "c2", "VTCPart", "IN_WORK", "VTCInstance");
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
		assertEquals(refused("Frame A", "a child under the same policy has not reached the target state."), context.getNotices());
		// Cleared so that the next assertion sees only the next promotion's notice.
		context.getNotices().clear();
		// DONE gets a reason of its own, different from the lagging-child one.
		assertEquals(1, promote(context, "IN_WORK", "DONE"));
		assertEquals(refused("Frame A", "its children cannot be checked against this target state of its policy."), context.getNotices());
		// EC Part has states of its own: a child in Review is behind Release, not behind Review.
		for (String sId : new String[] { "o1", "c1", "c2" }) {
			context.set("bus", sId, "policy", "EC Part").set("bus", sId, "current", "Review");
		}
		// With every child in Review, promoting to Review passes.
		assertEquals(0, promote(context, "Preliminary", "Review"));
		// The same children are behind Release, so this is denied.
		assertEquals(1, promote(context, "Approved", "Release"));
	}

	@Test
	void laggingChildOfTheKindGivenDenies()
	{
		Context context = newContext(LEADER);
		// VTCDoc derives straight from PLMEntity, so it is not of o1's kind VTCPart.
		context.set("type", "VTCDoc", "derived", "PLMEntity");
		setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState");
		addChild(context, "c1", "VTCDoc", "IN_WORK", "VTCInstance");
		// c1 is in IN_WORK but of another type, so it is not counted.
		assertEquals(0, promote(context, "IN_WORK", "FROZEN"));
		addChild(context, "c2", "VTCPart", "IN_WORK", "VTCInstance");
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
		assertEquals(refused("Frame A", "a child of the checked type under the same policy has not reached the target state."), context.getNotices());
		// A child type given counts the children of that kind, derived ones included.
		setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState\nChildType1=VTCReference");
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
		// Once c2 reaches FROZEN, only c1 lags, and it is not of the kind given.
		context.set("bus", "c2", "current", "FROZEN");
		assertEquals(0, promote(context, "IN_WORK", "FROZEN"));
	}

	@Test
	void emptyAttributeDenies()
	{
		Context context = newContext(LEADER);
		setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=RejectIfAttributeNotValuated\nAttName1=Title");
		assertEquals(0, promote(context, "IN_WORK", "FROZEN"));
		// An empty string counts as no value.
		context.set("bus", "o1", "attribute[Title]", "");
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
		assertEquals(refused("Frame A", "the attribute Title has no value."), context.getNotices());
	}

	@Test
	void userAgentAndSystemPersonsPassWithoutAnyCheck()
	{
		// Both the user agent and a person marked system pass even an unconditional reject.
		for (String sUser : new String[] { "user agent", "Admin" }) {
			Context context = new Context(sUser, LEADER);
			context.set("person", "Admin", "system", "TRUE");
			setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=InconditionalReject");
			assertEquals(0, promote(context, "IN_WORK", "FROZEN"));
		}
	}

	@Test
	void pageLookUpUsesTheNearestPageBelowAnAbstractStandardType()
	{
		String sReject = "NbrOfChecks=1\nCheck1=InconditionalReject";
		// Through the abstract type of a custom package.
		Context context = newContext(LEADER);
		setPage(context, "VTCReference", sReject);
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
		// Past a type without page to a parent that is not abstract.
		context = newContext(LEADER);
		// VTCSubPart has no page, so the lookup goes on to its parent VTCPart.
		context.set("type", "VTCSubPart", "derived", "VTCPart").set("bus", "o1", "type", "VTCSubPart");
		setPage(context, "VTCPart", sReject);
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
		// Not up to an abstract type of a package that is not custom.
		context = newContext(LEADER);
		// PLMEntity is abstract and not in a custom package, so its page is never read and o1
		// passes.
		setPage(context, "PLMEntity", sReject);
		assertEquals(0, promote(context, "IN_WORK", "FROZEN"));
		// Only the nearest page is read.
		context = newContext(CREATOR);
		// The nearest page only rejects leaders, so the creator passes although the page of
		// VTCReference would reject.
		setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=RejectOnLeader");
		setPage(context, "VTCReference", sReject);
		assertEquals(0, promote(context, "IN_WORK", "FROZEN"));
	}

	@Test
	void pageContentErrorsDeny()
	{
		// Each page is malformed: an empty count, a missing check, an empty attribute name, an
		// unknown check, a transition without a target, no count, and a count that is not a
		// number; a creator who would otherwise pass is denied each time.
		String[] saPages = { "NbrOfChecks=", "NbrOfChecks=1", "NbrOfChecks=1\nCheck1=RejectOnLeader\nAttName1=", "NbrOfChecks=1\nCheck1=NoSuchCheck",
		        "NbrOfChecks=1\nCheck1=RejectOnLeader\nTransition1=FROZEN", "Check1=RejectOnLeader", "NbrOfChecks=one\nCheck1=RejectOnLeader" };
		for (String sPage : saPages) {
			Context context = newContext(CREATOR);
			setPage(context, "VTCPart", sPage);
			assertEquals(1, promote(context, "IN_WORK", "FROZEN"), sPage);
		}
	}

	@Test
	void unknownObjectDenies()
	{
		Context context = newContext(LEADER);
		// o9 is not in the data, and the promotion is denied.
		assertEquals(1, new VTCPredefinedPromotionChecks_mxJPO(context, new String[0]).MainEntryPromotionChecks(context, new String[] { "o9", "IN_WORK", "FROZEN" }));
	}

	@Test
	void noticeNamesOtherKindsByTitleElseName()
	{
		Context context = newContext(LEADER);
		// Document is concrete and derives from nothing, so it is not of the VTC kinds.
		context.set("type", "Document", "abstract", "FALSE").set("bus", "o1", "type", "Document");
		setPage(context, "Document", "NbrOfChecks=1\nCheck1=InconditionalReject");
		promote(context, "IN_WORK", "FROZEN");
		context.set("bus", "o1", "attribute[Title]", "");
		promote(context, "IN_WORK", "FROZEN");
		// Both notices are in one list because the context was kept: first Title, then the name
		// once Title is empty.
		assertEquals(List.of(refused("Frame title A", "this transition is not allowed.").get(0), refused("N-o1 A", "this transition is not allowed.").get(0)),
		        context.getNotices());
	}

	@Test
	void childrenThatAreOnceInstantiableOrNotStructuredPass()
	{
		Context context = newContext(LEADER);
		setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState");
		// Children under the Derived and EBOM History relationships are not counted, nor is c3,
		// which is once instantiable.
		addChild(context, "c1", "VTCPart", "IN_WORK", "Derived");
		addChild(context, "c2", "VTCPart", "IN_WORK", "EBOM History");
		addChild(context, "c3", "VTCPart", "IN_WORK", "VTCInstance");
		context.set("bus", "c3", "attribute[PLMCoreRepReference.V_isOnceInstantiable]", "TRUE");
		assertEquals(0, promote(context, "IN_WORK", "FROZEN"));
		addChild(context, "c4", "VTCPart", "IN_WORK", "VTCInstance");
		// c4 is a plain child in IN_WORK, and it makes the check deny.
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
	}

	@Test
	void realAttributeAtZeroDeniesAndOtherTypesPass()
	{
		Context context = newContext(LEADER);
		context.set("attribute", "Weight", "type", "real").set("attribute", "Count", "type", "integer");
		context.set("bus", "o1", "attribute[Weight]", "0.0").set("bus", "o1", "attribute[Count]", "0");
		setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=RejectIfAttributeNotValuated\nAttName1=Count");
		// An integer attribute at 0 counts as having a value.
		assertEquals(0, promote(context, "IN_WORK", "FROZEN"));
		setPage(context, "VTCPart", "NbrOfChecks=1\nCheck1=RejectIfAttributeNotValuated\nAttName1=Weight");
		// A real attribute at 0.0 counts as having no value.
		assertEquals(1, promote(context, "IN_WORK", "FROZEN"));
		assertEquals(refused("Frame A", "the attribute Weight has no value."), context.getNotices());
	}
}
