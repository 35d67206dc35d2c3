package gov.ixlavia.transformer.commonadapters.message;

	public class TQField extends FormattedField {
  
    public TQField() {		
      setType("TQ");
	  // TQ keeps 10 positional component slots, all null at first.
	  values = new FieldComponent[10];
      }//public TQField()

    public TQField(FieldComponent[] fields) {
	  // this() runs first, so setComponents gets the 10-slot array.
	  this();
	  setComponents(fields);
      }//public TQField(FieldComponent[] fields)

      public String toCOASFormat(){
        return null;
      }
      
  }//end public class TQField
