<?xml version="1.0" encoding="UTF-8"?>
<!--
  Reply to an allergy query (CDSDefaultClientBroker): a TBR^R08 message in the brokers'
  delimiters (field ^, component ~, repetition |), one RDT row per allergy. Errors the command
  collected answer AE with one ERR repetition each.
  Input: response/messageDateTime, messageControlId, request (the RPC graph), observations/graph
  and observations/errors/error.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:variable name="rpc" select="/response/request/instance[@role='rpc']"/>
  <xsl:template match="/response">
    <xsl:text>MSH^~|\&amp;^</xsl:text>
    <xsl:value-of select="$rpc/attribute[@name='receivingApplication']/field"/>^<xsl:value-of select="$rpc/attribute[@name='receivingFacility']/field"/>^<xsl:value-of select="$rpc/attribute[@name='sendingApplication']/field"/>^<xsl:value-of select="$rpc/attribute[@name='sendingFacility']/field"/>^<xsl:value-of select="messageDateTime"/>^^TBR~R08^<xsl:value-of select="messageControlId"/>
    <xsl:text>^T^2.3.1^^^^^USA&#10;</xsl:text>
    <xsl:choose>
      <xsl:when test="observations/errors/error">MSA^AE^<xsl:value-of select="$rpc/attribute[@name='messageControlId']/field"/>^<xsl:value-of select="normalize-space(observations/errors/error)"/>
        <xsl:text>&#10;ERR^</xsl:text>
        <xsl:for-each select="observations/errors/error">
          <xsl:if test="position() != 1">|</xsl:if>~~~207&amp;<xsl:value-of select="normalize-space(.)"/>&amp;0357</xsl:for-each>
      </xsl:when>
      <xsl:otherwise>MSA^AA^<xsl:value-of select="$rpc/attribute[@name='messageControlId']/field"/></xsl:otherwise>
    </xsl:choose>
    <xsl:text>&#10;QAK^</xsl:text>
    <xsl:value-of select="$rpc/attribute[@name='queryTag']/field"/>
    <xsl:text>^OK&#10;RDF^6^ID~ST~30|FACILITY~ST~10|ALLERGEN~ST~60|SEVERITY~ST~10|REACTION~ST~60|ONSET~TS~26&#10;</xsl:text>
    <xsl:for-each select="observations/graph">
      <xsl:variable name="graph" select="."/>
      <xsl:for-each select="instance[@role='allergy']">RDT^<xsl:value-of select="$graph/attribute[@name='origination']/field[@name='local_name']"/>^<xsl:value-of select="$graph/attribute[@name='facility']/field"/>^<xsl:value-of select="attribute[@name='allergen']/field"/>^<xsl:value-of select="attribute[@name='severity']/field"/>^<xsl:value-of select="attribute[@name='reaction']/field"/>^<xsl:value-of select="attribute[@name='onset']/field"/>
        <xsl:text>&#10;</xsl:text>
      </xsl:for-each>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
