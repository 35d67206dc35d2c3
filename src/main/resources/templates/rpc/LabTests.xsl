<?xml version="1.0" encoding="UTF-8"?>
<!--
  Reply to a lab query (CDSDefaultClientBroker with the relational command): a TBR^R08 message in
  the brokers' delimiters (field ^, component ~, repetition |), one RDT row per lab observation,
  sorted by collection date and observation. Errors the command collected answer AE with one ERR
  repetition each.
  Input: response/messageDateTime, messageControlId, request (the RPC graph), observations/labTest
  (the lab test objects as XML) and observations/errors/error.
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
    <xsl:text>^OK&#10;RDF^8^ACCESSION~ST~30|COLLECTED~TS~26|TEST~ST~30|RESULT~ST~30|VALUE~ST~20|UNITS~ST~20|RANGE~ST~20|FLAG~ST~5&#10;</xsl:text>
    <xsl:for-each select="observations/labTest/labRequests/labRequest">
      <xsl:sort select="specimenCollection/collectionDate"/>
      <xsl:variable name="request" select="."/>
      <xsl:for-each select="testResults/testResult/labObservations/labObservation">
        <xsl:sort select="characteristicObserved/displayName"/>RDT^<xsl:value-of select="$request/../../accessionId/extValue"/>^<xsl:value-of select="$request/specimenCollection/collectionDate"/>^<xsl:value-of select="$request/testProcedureCode/displayName"/>^<xsl:value-of select="characteristicObserved/displayName"/>^<xsl:value-of select="textResult"/>^<xsl:value-of select="unitOfMeasure/code"/>^<xsl:value-of select="referenceRange"/>^<xsl:value-of select="interpretation/code"/>
        <xsl:text>&#10;</xsl:text>
      </xsl:for-each>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
