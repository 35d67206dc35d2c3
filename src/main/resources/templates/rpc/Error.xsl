<?xml version="1.0" encoding="UTF-8"?>
<!--
  Error reply of the CDS and RDV brokers (entry point ERROR): a TBR^R08 message in the brokers'
  delimiters with the error's acknowledgment code (AE: the command could not be created, AR: it
  failed) and text in MSA and ERR, and no rows.
  Input: response/messageDateTime, messageControlId, request (the RPC graph) and error/@AckCode.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:variable name="rpc" select="/response/request/instance[@role='rpc']"/>
  <xsl:template match="/response">
    <xsl:text>MSH^~|\&amp;^</xsl:text>
    <xsl:value-of select="$rpc/attribute[@name='receivingApplication']/field"/>^<xsl:value-of select="$rpc/attribute[@name='receivingFacility']/field"/>^<xsl:value-of select="$rpc/attribute[@name='sendingApplication']/field"/>^<xsl:value-of select="$rpc/attribute[@name='sendingFacility']/field"/>^<xsl:value-of select="messageDateTime"/>^^TBR~R08^<xsl:value-of select="messageControlId"/>
    <xsl:text>^T^2.3.1^^^^^USA&#10;</xsl:text>MSA^<xsl:value-of select="error/@AckCode"/>^<xsl:value-of select="$rpc/attribute[@name='messageControlId']/field"/>^<xsl:value-of select="normalize-space(error)"/>
    <xsl:text>&#10;ERR^~~~207&amp;</xsl:text>
    <xsl:value-of select="normalize-space(error)"/>
    <xsl:text>&amp;0357&#10;QAK^</xsl:text>
    <xsl:value-of select="$rpc/attribute[@name='queryTag']/field"/>
    <xsl:text>^OK&#10;RDF^1^&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
