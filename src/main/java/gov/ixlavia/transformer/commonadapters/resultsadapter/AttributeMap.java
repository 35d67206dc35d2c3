/*
 * Holds one attribute's mapping rows and its dot-separated traversal path. setAttribList takes a
 * list of Object[] rows, joins each into a comma-separated line, and reads fixed column positions
 * for the data type, next field, skip flag, edge flag and per-row escape flags. setAttribNm stores
 * the path and splits it into nodes. The path helpers then read those nodes, where a node such as
 * "b(C)" carries a role name "b" and a class name "C".
 */
package gov.ixlavia.transformer.commonadapters.resultsadapter;

import java.util.List;
import java.util.StringTokenizer;

/**
 * This class maps the external attribute one-by-one with its internal equivalent.
 * Class field(s):
 *      External attribute
 *      Internal Attribute
 *      Next field position
 *      Optional flag
 */
public class AttributeMap {
    /**
     * Last dot-separated token of the path; stays "" until setAttribNm runs.
     */
    private String attributeNm = "";
    private String traversalPath;
    private List attributeList;
    private String strAttribArray[];
    private String traversalPathNodes[];
    /**
     * One flag per row: 1 when that row's column 14 is "1", else 0.
     */
    private int nProcEscapeChar[];
    /**
     * nextField and bSkipFlag are overwritten for every row in setAttribList, so afterwards they
     * hold the last row's values.
     */
    private int nextField;
    private boolean bSkipFlag;
    /**
     * Set from column 10 of the first row only.
     */
    boolean bEdgeFlag = false;
    private int nodeCount = 0;
    private String szDataType;

    /**
     * Row count; getAttributeLine bounds its index by it.
     */
    public int mapSize;

    public AttributeMap() { }

    public void setAttribList(List attributeList) {
        this.attributeList = attributeList;
        this.mapSize = attributeList.size();
        strAttribArray = new String[attributeList.size()];
        nProcEscapeChar = new int[attributeList.size()];
        Object[] attributeStrings = null;

        for(int i=0; i<attributeList.size(); i++) {
            String strAttribLine = "";
            // Each list element must be an Object[]; every column is joined via toString, so a
            // null column throws here.
            attributeStrings = (Object[]) attributeList.get(i);

            if(i == 0) {
                szDataType = attributeStrings[11].toString();
            }

            for(int j=0; j<attributeStrings.length; j++) {
                strAttribLine += attributeStrings[j].toString() + ",";
            }
            // Drops the trailing comma, so row {"A","B"} becomes "A,B".
            strAttribArray[i] = strAttribLine.substring(0, strAttribLine.length()-1);

            // Next field
            nextField = new Integer((String)attributeStrings[4]).intValue();
            // Skip optional fields
            bSkipFlag = !(attributeStrings[5].equals("0")) ? true : false;

            // Escape character processing flag
            if(attributeStrings.length>14 && (attributeStrings[14]!= null)
                    && (attributeStrings[14].toString().equals("1"))) {
                nProcEscapeChar[i] = 1;
            } else {
                nProcEscapeChar[i] = 0;
            }
        }
        setEdgeFlag();
    }

    private void setEdgeFlag() {
        // With an empty list the edge flag stays false and the data type stays null.
        if(attributeList.size() != 0) { // valid
            Object[] attributeStrings = (Object[]) attributeList.get(0);
            String strLine = attributeStrings[10].toString();
            int lenStr = strLine.length();
            // Keeps only the last character of column 10; the map is an edge when it is ")".
            strLine = strLine.substring(lenStr-1, lenStr);
            bEdgeFlag = strLine.equals(")") ? true : false;
        }
    }

    public boolean isEdge() {
        return bEdgeFlag;
    }

    public int[] getProcEscapeChar() {
        return nProcEscapeChar;
    }

    public int getProcEscapeChar(int index) {
        // Out-of-range indexes read as 0 instead of throwing.
        if(index < 0 || index >= nProcEscapeChar.length) {
            return 0;
        }
        return nProcEscapeChar[index];
    }

    public String getDataType() {
        return szDataType;
    }

    public String[] getAttributeLine(int index) {
        Object[] attributeStrings = null;
        String lines[] = null;

        // Returns null outside 0 to mapSize-1; the cast below succeeds only when the stored row is
        // really a String[].
        if(index >=0 && index < mapSize) {
            attributeStrings = (Object[]) attributeList.get(index);
            lines = (String[])attributeStrings;
        }
        return lines;
    }

    public void setAttribNm(Object attributeNm) {
        StringTokenizer strTok;
        traversalPath = attributeNm.toString();
        strTok = new StringTokenizer(traversalPath,".");
        // Each token overwrites the last, so "a.b(C).d" leaves "d".
        while (strTok.hasMoreTokens()) {
            this.attributeNm = strTok.nextToken();
        }
        // The path helpers read traversalPathNodes and nodeCount, so they are rebuilt whenever the
        // path changes.
        setPathNodes();
    }

    public List getAttribList() {
        return this.attributeList;
    }

    public String getTraversalPath() {
        return traversalPath;
    }

    public String getAttributeNm(){
        return this.attributeNm;
    }

    public String[] getStringArrayList() {
        return this.strAttribArray;
    }

    public int getNextField() {
        return this.nextField;
    }

    public boolean isSkip() {
        return this.bSkipFlag;
    }

    public String[] getPathnodes() {
        return traversalPathNodes;
    }
    private void setPathNodes() {
        StringTokenizer strTok = new StringTokenizer(traversalPath,".");
        nodeCount = strTok.countTokens();
        // "a.b(C).d" yields nodes {"a","b(C)","d"} and nodeCount 3.
        traversalPathNodes = new String[nodeCount];
        int i = 0;
        while (strTok.hasMoreTokens()) {
            traversalPathNodes[i] = strTok.nextToken();
            i++;
        }
    }
    public String getPathRolename(int pathIndex) {
        String retStr;
        if(pathIndex >= this.nodeCount) return null;
        retStr = traversalPathNodes[pathIndex];
        // "b(C)" gives "b"; a node not ending in ")" is returned as is, and an index at or past
        // nodeCount gives null.
        if(retStr.endsWith(")")) {
            retStr = retStr.substring(0, retStr.indexOf("("));
        }
        return retStr;
    }
    public String getPathClassname(int pathIndex) {
        String retStr;
        if(pathIndex >= this.nodeCount) return null;
        retStr = traversalPathNodes[pathIndex];
        if(retStr.endsWith(")")) {
            // "b(C)" gives "C"; a node not ending in ")" gives null.
            retStr = retStr.substring(retStr.indexOf("(")+1, retStr.indexOf(")"));
        } else {
            retStr = null;
        }
        return retStr;
    }
    public int getPathRoleIndex(String roleName) {
        for(int i=0; i<nodeCount; i++) {
            // Returns the first node whose role name matches, or -1.
            if(getPathRolename(i).compareTo(roleName) == 0) {
                return i;
            }
        }
        return -1;
    }

    public String getSubPath(int startIndex) {
        String retStr;
        if(startIndex >= this.nodeCount) return null;
        // Joins from startIndex to the end: getSubPath(1) on "a.b(C).d" gives "b(C).d".
        retStr = traversalPathNodes[startIndex];
        while(true) {
            startIndex++;
            if(startIndex < this.nodeCount) {
                retStr += "." + traversalPathNodes[startIndex];
            } else {
                break;
            }
        }
        return retStr;
    }

    public String getPrePath(int startIndex) {
        String retStr;
        if(startIndex >= this.nodeCount) return null;
        // Joins from node 0 through startIndex inclusive: getPrePath(1) gives "a.b(C)",
        // getPrePath(0) gives "a".
        retStr = traversalPathNodes[0];
        for(int i=1; i<=startIndex; i++) {
            retStr += "." + traversalPathNodes[i];
        }
        return retStr;
    }
}
