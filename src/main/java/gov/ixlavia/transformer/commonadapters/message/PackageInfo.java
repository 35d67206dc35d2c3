package gov.ixlavia.transformer.commonadapters.message;

 public class PackageInfo
 {
   /**
    * Must equal this package's name; ComplexFieldBuilder and SimpleFieldBuilder prefix it to the type
    * to load field classes.
    */
   public static final String PACKAGE_PATH = "gov.ixlavia.transformer.commonadapters.message";
 }
