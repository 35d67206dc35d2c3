/*
 * Holds a code before and after mediation, each with its preferred text, plus an optional failure
 * type, coding scheme and version. The copy constructor backs clone() and deep-copies every
 * QualifiedCode and AuthorityID field while sharing the immutable strings, so a clone can be
 * changed without touching the source. print and toString render the same non-null fields in the
 * same order, one to the console and one as a single line. equals compares every field null-safely
 * after the inherited check, and custom serialization adds the inherited absent flag and reason
 * after the default fields.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MediatedCode extends DomainValue implements Serializable {

	public QualifiedCode preMediatedValue;
	public String prePreferredText= "";
	public QualifiedCode postMediatedValue;
	public String postPreferredText= "";
	public QualifiedCode mediationFailureType;
	public AuthorityID  coding_scheme_id;
	public String version_id;

	/**
	 * Starts with an empty QualifiedCode as the pre-mediated value and empty text; the
	 * post-mediated value, failure type, scheme and version stay null.
	 */
	public MediatedCode()
	{
		prePreferredText= "";
		preMediatedValue	= new QualifiedCode();

	}

	/**
	 * The post-mediated text keeps its "" initializer, while the post value and the other
	 * references stay null.
	 */
	public MediatedCode(QualifiedCode _preMediatedValue, String preferredText)
	{
		preMediatedValue = _preMediatedValue;
		prePreferredText = preferredText;
	}

	/**
	 * Each reference field is cloned only when it is non-null, so a null in the source stays null
	 * in the copy instead of failing on clone().
	 */
	public MediatedCode (MediatedCode mc) {
		super();
		absent = mc.absent;
		if (mc.reason != null)
			reason = (QualifiedCode) mc.reason.clone();
		
		if (mc.preMediatedValue != null ) 
			preMediatedValue = (QualifiedCode) mc.preMediatedValue.clone();
		prePreferredText = mc.prePreferredText;
		
		if (mc.postMediatedValue != null)
			postMediatedValue = (QualifiedCode) mc.postMediatedValue.clone();
		postPreferredText = mc.postPreferredText;
		if (mc.mediationFailureType != null )
			mediationFailureType = (QualifiedCode) mc.mediationFailureType.clone();
		if (mc.coding_scheme_id != null)
			coding_scheme_id = (AuthorityID) mc.coding_scheme_id.clone();
		version_id = mc.version_id;
	}

	@Override
		public Object clone() {
		return new MediatedCode(this);
	}

	public void print(String indent)
	{
		// A true result from printAbsent ends printing here, so the fields of an absent value are
		// never shown.
		if (printAbsent(indent)) {
			return;
		}
		if (preMediatedValue != null) {
			System.out.print(indent + "premediated value: ");
			preMediatedValue.print("");
			// The text is printed only inside the value's block, so a prePreferredText beside a
			// null pre-mediated value never appears.
			System.out.println(indent + "prePreferredText: " + prePreferredText);
		}
		if (postMediatedValue != null) {
			System.out.print(indent + "postmediated value: ");
			postMediatedValue.print("");
			System.out.println(indent + "postPreferredText: " + postPreferredText);
		}
		if (mediationFailureType != null) {
			System.out.print(indent + "failure type: ");
			mediationFailureType.print("");
		}
		if (coding_scheme_id != null) {
			System.out.print(indent + "coding_scheme_id: ");
			coding_scheme_id.print("");

		}
		if (version_id != null) {
			System.out.println(indent + "version_id: " + version_id);

		}

	}
	
	/**
	 * Each part starts with two spaces and none ends a line, so the result is one line; a pre
	 * value alone with text "x" gives "  premediated value: ", then the code's string, then "
	 * prePreferredText: x".
	 */
	public String toString() {
		StringBuffer mediatedCodeStr = new StringBuffer();
		if (preMediatedValue != null) {
			mediatedCodeStr.append("  premediated value: ");
			mediatedCodeStr.append (preMediatedValue.toString());
			mediatedCodeStr.append("  prePreferredText: " + prePreferredText);
		}
		if (postMediatedValue != null) {
			mediatedCodeStr.append("  postmediated value: ");
			mediatedCodeStr.append(postMediatedValue.toString());
			mediatedCodeStr.append("  postPreferredText: " + postPreferredText);
		}
		if (mediationFailureType != null) {
			mediatedCodeStr.append("  failure type: ");
			mediatedCodeStr.append(mediationFailureType.toString());
		}
		if (coding_scheme_id != null) {
			mediatedCodeStr.append("  coding_scheme_id: ");
			mediatedCodeStr.append(coding_scheme_id.toString());

		}
		if (version_id != null) {
			mediatedCodeStr.append("  version_id: " + version_id);

		}

		return mediatedCodeStr.toString();
	}

	/**
	 * This overload is chosen only when the argument's static type is MediatedCode. Every field
	 * must match, with two nulls counting as equal and a null against a non-null as different.
	 */
	public boolean equals(MediatedCode mc) {
		if (mc == null) return false;
		if (!super.equals(mc)) return false;

		if (preMediatedValue == null) {
			if (mc.preMediatedValue != null) return false;
		}
		else if (!preMediatedValue.equals(mc.preMediatedValue)) return false;

		if (prePreferredText == null) {
			if (mc.prePreferredText != null) return false;
		}
		else if (!prePreferredText.equals(mc.prePreferredText)) return false;

		if (postMediatedValue == null) {
			if (mc.postMediatedValue != null) return false;
		}
		else if (!postMediatedValue.equals(mc.postMediatedValue)) return false;

		if (postPreferredText == null) {
			if (mc.postPreferredText != null) return false;
		}
		else if (!postPreferredText.equals(mc.postPreferredText)) return false;

		if (mediationFailureType == null) {
			if (mc.mediationFailureType != null) return false;
		}
		else if (!mediationFailureType.equals(mc.mediationFailureType)) return false;

		if (coding_scheme_id == null) {
			if (mc.coding_scheme_id != null) return false;
		}
		else if (!coding_scheme_id.equals(mc.coding_scheme_id)) return false;

		if (version_id == null) {
			if (mc.version_id != null) return false;
		}
		else if (!version_id.equals(mc.version_id)) return false;

		return true;
	}

	/**
	 * Writes absent and then reason after the default fields; readObject must read them back in
	 * this same order, or the stream falls out of step.
	 */
	private void writeObject(ObjectOutputStream out)
		 		 throws IOException{
			out.defaultWriteObject();
			out.writeBoolean(absent);
			out.writeObject(reason);
		}

		private void readObject(ObjectInputStream in)
		     throws IOException, ClassNotFoundException{
			in.defaultReadObject();
			absent = in.readBoolean();
			reason = (QualifiedCode)in.readObject();
		}

}
