<?xml version="1.0" encoding="UTF-8"?>
<!--
  Acknowledgment of a VDEF message to its sender (VDEFRequestBroker): an ACK whose MSA-2 is the
  control id of the sender's message. Input: vdef/sender and vdef/receiver (application,
  facility/id, facility/domain), vdef/message-date-time and vdef/orig-message-control-id.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="/vdef">
    <xsl:text>MSH|^~\&amp;|</xsl:text>
    <xsl:value-of select="receiver/application"/>|<xsl:value-of select="receiver/facility/id"/>^<xsl:value-of select="receiver/facility/domain"/>^DNS|<xsl:value-of select="sender/application"/>|<xsl:value-of select="sender/facility/id"/>^<xsl:value-of select="sender/facility/domain"/>^DNS|<xsl:value-of select="message-date-time"/>||ACK|<xsl:value-of select="orig-message-control-id"/>
    <xsl:text>|P|2.4&#10;MSA|AA|</xsl:text>
    <xsl:value-of select="orig-message-control-id"/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
