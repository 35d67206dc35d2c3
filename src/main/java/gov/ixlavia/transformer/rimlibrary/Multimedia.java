/*
 * Carries binary content with its content type, extra MIME header text and a total size. print and
 * toString report the blob only by its length, while equals compares it byte by byte along with
 * the other fields.
 */
package gov.ixlavia.transformer.rimlibrary;

public class Multimedia extends DomainValue {

	public String content_type;
	public String other_mime_header_fields;
	public byte[] blob;
	public long total_size;

	public void print(String indent)
	{
		if (printAbsent(indent)) {
			return;
		}
		System.out.println(indent + "Multimedia");

		if (content_type != null) {
			System.out.println(indent + "content_type: " + content_type);
		}
		if (other_mime_header_fields != null) {
			System.out.println(indent + "other_mime_header_fields: " + other_mime_header_fields);
		}
		if (blob != null) {
			System.out.println(indent + "blob size: " + blob.length);
		}
		// total_size is a primitive, so it is always printed, even when it is 0 and no blob is
		// set.
		System.out.println(indent + "total_size: " + total_size);
	}
	
	public String toString() {
		StringBuffer multimediaStr = new StringBuffer();
		multimediaStr.append("  Multimedia");

		if (content_type != null) {
			multimediaStr.append("  content_type: " + content_type);
		}
		if (other_mime_header_fields != null) {
			multimediaStr.append("  other_mime_header_fields: " + other_mime_header_fields);
		}
		if (blob != null) {
			multimediaStr.append("  blob size: " + blob.length);
		}
		multimediaStr.append("  total_size: " + total_size);
		return multimediaStr.toString();
	}

	public boolean equals(Multimedia mm) {
		if (mm == null) return false;
		if (!super.equals(mm)) return false;
		
		if (content_type == null) {
			if (mm.content_type != null) return false;
		}
		else if(!content_type.equals(mm.content_type)) return false;

		if (other_mime_header_fields == null) {
			if (mm.other_mime_header_fields != null) return false;
		}
		else if (!other_mime_header_fields.equals(mm.other_mime_header_fields)) return false;
		
		// The cheap size check runs before the byte loop. Two blobs of length 3 that differ only
		// in the last byte pass the length test and fail at index 2.
		if (total_size != mm.total_size) return false;

		if (blob == null) {
			if (mm.blob != null) return false;
		}
		else 
		{
			if (mm.blob == null || blob.length != mm.blob.length) return false;
			for (int i=0; i< blob.length; i++)
				if (blob[i] != mm.blob[i]) return false;
		}
		
		return true;
	}

}
