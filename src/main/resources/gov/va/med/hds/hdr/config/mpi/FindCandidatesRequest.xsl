<?xml version="1.0" encoding="UTF-8"?>
<!-- MPI find-candidates query (QBP^Q22) for a patient known by its local id: input the mpi document of MpiMllpClient and MpiStubClient (header values and the patient graph) -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:variable name="patient" select="/mpi/graph/instance[@role='patient']"/>
  <xsl:variable name="ids" select="$patient/instance[@role='identifiers']/instance[@role='patientIdentifier']"/>
  <xsl:variable name="lid" select="$ids[attribute[@name='identifierTypeCode']/field='PI'][1]"/>
  <xsl:variable name="icn" select="$ids[attribute[@name='identifierTypeCode']/field='NI'][1]/attribute[@name='id']/field"/>
  <xsl:variable name="name" select="$patient/instance[@role='patientName']"/>
  <xsl:variable name="cr" select="'&#13;'"/>

  <!-- the station: the local id's domain after its last '/' (FHIE.GOV/VA/500 gives 500) -->
  <xsl:template name="station">
    <xsl:param name="domain" select="$lid/attribute[@name='assigningFacility']/field"/>
    <xsl:choose>
      <xsl:when test="contains($domain, '/')">
        <xsl:call-template name="station">
          <xsl:with-param name="domain" select="substring-after($domain, '/')"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$domain"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="pid">
    <xsl:text>PID|1||</xsl:text>
    <xsl:if test="$icn">
      <xsl:value-of select="$icn"/><xsl:text>^^^USVHA&amp;&amp;0363^NI^VA FACILITY ID&amp;200M&amp;L~</xsl:text>
    </xsl:if>
    <xsl:value-of select="$lid/attribute[@name='id']/field"/>
    <xsl:text>^^^USVHA&amp;&amp;0363^PI^VA FACILITY ID&amp;</xsl:text><xsl:call-template name="station"/><xsl:text>&amp;L||</xsl:text>
    <xsl:value-of select="$name/attribute[@name='lastName']/field"/>^<xsl:value-of select="$name/attribute[@name='firstName']/field"/>^<xsl:value-of select="$name/attribute[@name='middleName']/field"/>
    <xsl:text>||</xsl:text><xsl:value-of select="$patient/attribute[@name='dateOfBirth']/field"/>
    <xsl:text>|</xsl:text><xsl:value-of select="$patient/attribute[@name='sex']/field"/>
    <xsl:value-of select="$cr"/>
  </xsl:template>

  <xsl:template match="/">
    <xsl:text>MSH|^~\&amp;|HDR|</xsl:text><xsl:value-of select="/mpi/sendingFacility"/>
    <xsl:text>|MPI|</xsl:text><xsl:value-of select="/mpi/receivingFacility"/>
    <xsl:text>|</xsl:text><xsl:value-of select="/mpi/messageDateTime"/>
    <xsl:text>||QBP^Q22|</xsl:text><xsl:value-of select="/mpi/messageControlId"/>
    <xsl:text>|</xsl:text><xsl:value-of select="/mpi/environmentFlag"/><xsl:if test="not(/mpi/environmentFlag)">P</xsl:if>
    <xsl:text>|2.4|||AL|NE</xsl:text><xsl:value-of select="$cr"/>
    <xsl:text>QPD|Q22^Find Candidates^HL7|</xsl:text><xsl:value-of select="/mpi/messageControlId"/>
    <xsl:text>|</xsl:text><xsl:value-of select="/mpi/recordLinkingAttribute"/><xsl:value-of select="$cr"/>
    <xsl:text>RCP|I</xsl:text><xsl:value-of select="$cr"/>
    <xsl:call-template name="pid"/>
  </xsl:template>
</xsl:stylesheet>
