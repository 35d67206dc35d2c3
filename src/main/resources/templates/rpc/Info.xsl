<?xml version="1.0" encoding="UTF-8"?>
<!--
  Reply of a command that answers a fixed notice (RDVNotAccessibleAtThisTimeCommand): a TBR^R08
  message in the brokers' delimiters with the notice as its one row.
  Input: response/messageDateTime, messageControlId, request (the RPC graph) and info.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:variable name="rpc" select="/response/request/instance[@role='rpc']"/>
  <xsl:template match="/response">
    <xsl:text>MSH^~|\&amp;^</xsl:text>
    <xsl:value-of select="$rpc/attribute[@name='receivingApplication']/field"/>^<xsl:value-of select="$rpc/attribute[@name='receivingFacility']/field"/>^<xsl:value-of select="$rpc/attribute[@name='sendingApplication']/field"/>^<xsl:value-of select="$rpc/attribute[@name='sendingFacility']/field"/>^<xsl:value-of select="messageDateTime"/>^^TBR~R08^<xsl:value-of select="messageControlId"/>
    <xsl:text>^T^2.3.1^^^^^USA&#10;</xsl:text>MSA^AA^<xsl:value-of select="$rpc/attribute[@name='messageControlId']/field"/>
    <xsl:text>&#10;QAK^</xsl:text>
    <xsl:value-of select="$rpc/attribute[@name='queryTag']/field"/>
    <xsl:text>^OK&#10;RDF^1^INFO~TX~300&#10;RDT^</xsl:text>
    <xsl:value-of select="normalize-space(info)"/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
