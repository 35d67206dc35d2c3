<?xml version="1.0" encoding="UTF-8"?>
<!--
  One lab test of a CHDR lab query (CHDRRelationalClientBroker), rendered for the batch reply as an
  ORU^R01 message in the batch's delimiters (field ^, component ~, repetition |): MSH, PID, an OBR
  per lab request and an OBX per observation of its results, one segment a line.
  Input: labTest (the lab test object as XML).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="/labTest">
    <xsl:text>MSH^~|\&amp;^HDR^200HD^^^^^ORU~R01^</xsl:text>
    <xsl:value-of select="@id"/>
    <xsl:text>^P^2.4&#10;PID^1^^</xsl:text>
    <xsl:value-of select="patientVisit/patientId/@id"/>~~~<xsl:value-of select="patientVisit/patientId/@domain"/>
    <xsl:for-each select="labRequests/labRequest">
      <xsl:text>&#10;OBR^</xsl:text>
      <xsl:value-of select="position()"/>^^<xsl:value-of select="../../accessionId/extValue"/>~<xsl:value-of select="../../accessionId/namespace"/>^<xsl:value-of select="testProcedureCode/code"/>~<xsl:value-of select="testProcedureCode/displayName"/>~<xsl:value-of select="testProcedureCode/codingSystem"/>^^^<xsl:value-of select="specimenCollection/collectionDate"/>
      <xsl:for-each select="testResults/testResult/labObservations/labObservation">
        <xsl:sort select="characteristicObserved/code"/>
        <xsl:text>&#10;OBX^</xsl:text>
        <xsl:value-of select="position()"/>^^<xsl:value-of select="characteristicObserved/code"/>~<xsl:value-of select="characteristicObserved/displayName"/>~<xsl:value-of select="characteristicObserved/codingSystem"/>^^<xsl:value-of select="textResult"/>^<xsl:value-of select="unitOfMeasure/code"/>^<xsl:value-of select="referenceRange"/>^<xsl:value-of select="interpretation/code"/>^^^<xsl:value-of select="../../resultStatus/code"/>^^^<xsl:value-of select="observationStartDate"/>
      </xsl:for-each>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
