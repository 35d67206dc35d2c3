/*
 * Stores a text string with an optional language code. print and toString show the text, then the
 * language when present, and equals compares both null-safely after the inherited check. Custom
 * serialization appends the inherited absent flag and reason to the default fields.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PlainText extends DomainValue {
	public String value = "";
	public QualifiedCode language;

	/**
	 * Only this constructor supplies a language, a code built from a new AuthorityID and an empty
	 * string; the other constructors leave it null unless one is passed.
	 */
	public PlainText(){
		value = "";
		language = new QualifiedCode(new AuthorityID(), "");
	}

	public PlainText(String contents)
	{
		value = contents;
	}
	public PlainText(String contents, QualifiedCode lang)
	{
		value = contents;
		language = lang;
	}

	public void print(String indent)
	{
		if (printAbsent(indent)) {
			return;
		}
		System.out.println(indent + "PlainText: " + value);
		if (language != null) {
			System.out.print(indent + "language: ");
			language.print("");
		}
	}

	public String toString() {
		StringBuffer ptStr = new StringBuffer();		
		String indent = "  ";
		ptStr.append(indent + "PlainText: " + value);
		if (language != null) {
			ptStr.append(indent + "language: ");
			ptStr.append(language.toString());
		}
		return ptStr.toString();
	}

	public boolean equals(PlainText pt)
	{
		if (pt == null) return false;
		if (!super.equals(pt)) return false;

		if (value == null) {
			if (pt.value != null) return false;
		}
		else if (! value.equals(pt.value)) return false;

		if (language == null) {
			if (pt.language != null) return false;
		} 
		else if (! language.equals(pt.language)) return false;

		return true;
    }

	private void writeObject(ObjectOutputStream out)
 		 throws IOException{
		out.defaultWriteObject();
		out.writeBoolean(absent);
		out.writeObject(reason);	
	}

	/**
	 * Must mirror the order writeObject uses: absent, then reason.
	 */
	private void readObject(ObjectInputStream in)
     throws IOException, ClassNotFoundException{
		in.defaultReadObject();
		absent = in.readBoolean();
		reason = (QualifiedCode)in.readObject();
	}

}
