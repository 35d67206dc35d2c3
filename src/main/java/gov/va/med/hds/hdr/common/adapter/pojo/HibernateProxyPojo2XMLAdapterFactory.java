package gov.va.med.hds.hdr.common.adapter.pojo;

import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.vhim.common.Comment;
import gov.va.med.hds.hdr.busobj.vhim.common.Note;
import gov.va.med.hds.hdr.busobj.vhim.common.PatientVisit;
import gov.va.med.hds.hdr.busobj.vhim.common.PractitionerParticipation;
import gov.va.med.hds.hdr.busobj.vhim.common.Race;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabObservation;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabOrder;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabReport;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabRequest;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabTest;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabTestOrder;
import gov.va.med.hds.hdr.busobj.vhim.lab.SpecimenCollection;
import gov.va.med.hds.hdr.busobj.vhim.lab.SpecimenCollectionOrder;
import gov.va.med.hds.hdr.busobj.vhim.lab.SpecimenSample;
import gov.va.med.hds.hdr.busobj.vhim.lab.TestResult;
import gov.va.med.hds.hdr.common.adapter.AdaptationException;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.AdapterCreationException;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.adapter.IncompatibleInputException;
import gov.va.med.hds.hdr.xml.XmlSerializer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.hibernate.Hibernate;

public class HibernateProxyPojo2XMLAdapterFactory implements AdapterFactory {

	private static final Map<Class, Class> SERIALIZER_MAP = new HashMap<Class, Class>();

	static {
		SERIALIZER_MAP.put(LabObservation.class, HibernateLazyLabObservationXmlSerializer.class);
		SERIALIZER_MAP.put(LabOrder.class, HibernateLazyLabOrderXmlSerializer.class);
		SERIALIZER_MAP.put(LabReport.class, HibernateLazyLabReportXmlSerializer.class);
		SERIALIZER_MAP.put(LabRequest.class, HibernateLazyLabRequestXmlSerializer.class);
		SERIALIZER_MAP.put(LabTest.class, HibernateLazyLabTestXmlSerializer.class);
		SERIALIZER_MAP.put(LabTestOrder.class, HibernateLazyLabTestOrderXmlSerializer.class);
		SERIALIZER_MAP.put(SpecimenCollection.class, HibernateLazySpecimenCollectionXmlSerializer.class);
		SERIALIZER_MAP.put(SpecimenCollectionOrder.class, HibernateLazySpecimenCollectionOrderXmlSerializer.class);
		SERIALIZER_MAP.put(TestResult.class, HibernateLazyTestResultXmlSerializer.class);
		SERIALIZER_MAP.put(PatientVisit.class, HibernateLazyPatientVisitXmlSerializer.class);
		SERIALIZER_MAP.put(Race.class, HibernateLazyRaceXmlSerializer.class);
		SERIALIZER_MAP.put(Comment.class, HibernateLazyCommentXmlSerializer.class);
		SERIALIZER_MAP.put(PractitionerParticipation.class, HibernateLazyPractitionerParticipationXmlSerializer.class);
		SERIALIZER_MAP.put(Note.class, HibernateLazyNoteXmlSerializer.class);
	}

	public Adapter createAdapter() throws AdapterCreationException {
		return new HibernateProxyPojo2XMLAdapter();
	}

	protected class HibernateProxyPojo2XMLAdapter implements Adapter {

		private Document result = null;
		private XmlSerializer serializer = null;
		private Object input = null;

		public void setInput(Object obj) throws IncompatibleInputException, IOException {
			Class entityClass = Hibernate.getClass(obj);
			Class serializerClass = SERIALIZER_MAP.get(entityClass);
			
			if (serializerClass != null) {
				try {
					// inner serializer classes take the enclosing factory instance as their first constructor argument
					Constructor constructor = serializerClass.getConstructor(new Class[] {HibernateProxyPojo2XMLAdapterFactory.class, entityClass});
					serializer = (XmlSerializer) constructor.newInstance(new Object[] {HibernateProxyPojo2XMLAdapterFactory.this, obj});
				} catch (Exception ex) {
					throw IMSException.getIMSException("Error instantiating XmlSerializer class to convert Hibernate POJO object to XML.", ex);
				}
			} else {
				throw IMSException.getIMSException("No XmlSerializer class available to convert Hibernate POJO object to XML.", new IllegalArgumentException(entityClass.getName()));
			}
			
			input = obj;
		}

		public void adapt() throws AdaptationException {
			result = DocumentFactory.getInstance().createDocument(serializer.toXml());
		}

		public Object getResult() throws Exception {
			return result;
		}

	}

	/**
	 * Simple Serializer for LabObservation POJO
	 */
	
	protected class HibernateLazyLabObservationXmlSerializer implements XmlSerializer {
		private LabObservation t;

		public HibernateLazyLabObservationXmlSerializer(LabObservation t) {
			this.t = t;
		}

		public Element toXml() {
			Element labObservation = DocumentFactory.getInstance().createElement("labObservation").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t
					.getLastUpdateDate().getTime()) : ""));

			labObservation.addElement("resultsIdentifier").addText((t.getResultsIdentifier() != null ? t.getResultsIdentifier() : ""));
			labObservation.addElement("observationStartDate").addText((t.getObservationStartDate() != null ? DateTimeUtility.double2ISOTime(t.getObservationStartDate()) : ""));

			if (t.getCharacteristicObserved() != null) {
				Element characteristicObserved = t.getCharacteristicObserved().toXml();
				characteristicObserved.setName("characteristicObserved");
				labObservation.add(characteristicObserved);
			}

			if (t.getAlternateCharacteristicObserved() != null) {
				labObservation.addElement("alternateCharacteristicObserved").addText(t.getAlternateCharacteristicObserved());
			}

			if (t.getAnalyte() != null) {
				Element analyte = t.getAnalyte().toXml();
				analyte.setName("analyte");
				labObservation.add(analyte);
			}

			labObservation.addElement("resultsIdentifier").addText((t.getResultsIdentifier() != null ? t.getResultsIdentifier() : ""));
			labObservation.addElement("referenceRange").addText((t.getReferenceRange() != null ? t.getReferenceRange() : ""));
			labObservation.addElement("referenceRangeNumerator").addText((t.getReferenceRangeNumerator() != null ? t.getReferenceRangeNumerator().toString() : ""));
			labObservation.addElement("referenceRangeDenominator").addText((t.getReferenceRangeDenominator() != null ? t.getReferenceRangeDenominator().toString() : ""));

			if (t.getInterpretation() != null) {
				Element interpretation = t.getInterpretation().toXml();
				interpretation.setName("interpretation");
				labObservation.add(interpretation);
			}

			if (t.getResultType() != null) {
				Element resultType = t.getResultType().toXml();
				resultType.setName("resultType");
				labObservation.add(resultType);
			}

			labObservation.addElement("textResult").addText((t.getTextResult() != null ? t.getTextResult() : ""));

			if (t.getUnitOfMeasure() != null) {
				Element unitOfMeasure = t.getUnitOfMeasure().toXml();
				unitOfMeasure.setName("unitOfMeasure");
				labObservation.add(unitOfMeasure);
			}

			Element pps = labObservation.addElement("practitionerParticipations");
			if (Hibernate.isInitialized(t.getPractitionerParticipations())) {
				Iterator iter = t.getPractitionerParticipations().iterator();
				while (iter.hasNext()) {
					pps.add(new HibernateLazyPractitionerParticipationXmlSerializer((PractitionerParticipation) iter.next()).toXml());
				}
			}

			Element ns = labObservation.addElement("notes");
			if (Hibernate.isInitialized(t.getNotes())) {
				Iterator iter = t.getNotes().iterator();
				while (iter.hasNext()) {
					ns.add(new HibernateLazyNoteXmlSerializer((Note) iter.next()).toXml());
				}
			}

			return labObservation;
		}

	}

	/**
	 * Simple Serializer for LabOrder POJO
	 */
	
	protected class HibernateLazyLabOrderXmlSerializer implements XmlSerializer {
		private LabOrder t;

		public HibernateLazyLabOrderXmlSerializer(LabOrder t) {
			this.t = t;
		}

		public Element toXml() {
			Element labOrder = DocumentFactory.getInstance().createElement("labOrder").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t
					.getLastUpdateDate().getTime()) : ""));

			if (t.getPlacerId() != null) {
				Element placerId = t.getPlacerId().toXml();
				placerId.setName("placerId");
				labOrder.add(placerId);
			}

			labOrder.addElement("startDate").addText((t.getStartDate() != null ? DateTimeUtility.double2ISOTime(t.getStartDate()) : ""));

			if (t.getServiceLocation() != null) {
				Element serviceLocation = t.getServiceLocation().toXml();
				serviceLocation.setName("serviceLocation");
				labOrder.add(serviceLocation);
			}

			if (t.getEnteringOrganization() != null) {
				Element eo = t.getEnteringOrganization().toXml();
				eo.setName("enteringOrganization");
				labOrder.add(eo);
			}

			labOrder.addElement("enterersLocationPointOfCare").addText((t.getEnterersLocationPointOfCare() != null ? t.getEnterersLocationPointOfCare() : ""));

			if (t.getEnterersLocationFacility() != null) {
				Element enterersLocationFacility = t.getEnterersLocationFacility().toXml();
				enterersLocationFacility.setName("enterersLocationFacility");
				labOrder.add(enterersLocationFacility);
			}

			if (t.getEnterersLocationPersonLocationType() != null) {
				Element enterersLocationPersonLocationType = t.getEnterersLocationPersonLocationType().toXml();
				enterersLocationPersonLocationType.setName("enterersLocationPersonLocationType");
				labOrder.add(enterersLocationPersonLocationType);
			}

			if (t.getRequestType() != null) {
				Element requestType = t.getRequestType().toXml();
				requestType.setName("requestType");
				labOrder.add(requestType);
			}

			Element pps = labOrder.addElement("practitionerParticipations");
			if (Hibernate.isInitialized(t.getPractitionerParticipations())) {
				Iterator iter = t.getPractitionerParticipations().iterator();
				while (iter.hasNext()) {
					pps.add(new HibernateLazyPractitionerParticipationXmlSerializer((PractitionerParticipation) iter.next()).toXml());
				}
			}

			Element scos = labOrder.addElement("specimenCollectionOrders");
			if (Hibernate.isInitialized(t.getSpecimenCollectionOrders())) {
				Iterator iter = t.getSpecimenCollectionOrders().iterator();
				while (iter.hasNext()) {
					scos.add(new HibernateLazySpecimenCollectionOrderXmlSerializer((SpecimenCollectionOrder) iter.next()).toXml());
				}
			}

			Element ns = labOrder.addElement("notes");
			if (Hibernate.isInitialized(t.getNotes())) {
				Iterator iter = t.getNotes().iterator();
				while (iter.hasNext()) {
					ns.add(new HibernateLazyNoteXmlSerializer((Note) iter.next()).toXml());
				}
			}

			return labOrder;
		}

	}

	/**
	 * Simple Serializer for LabReport POJO
	 */
	
	protected class HibernateLazyLabReportXmlSerializer implements XmlSerializer {
		private LabReport t;

		public HibernateLazyLabReportXmlSerializer(LabReport t) {
			this.t = t;
		}

		public Element toXml() {
			Element labReport = DocumentFactory.getInstance().createElement("labReport").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t
					.getLastUpdateDate().getTime()) : ""));

			labReport.addElement("reportCompleted").addText((t.getReportCompleted() != null ? DateTimeUtility.double2ISOTime(t.getReportCompleted()) : ""));

			if (t.getStatus() != null) {
				Element status = t.getStatus().toXml();
				status.setName("status");
				labReport.add(status);
			}

			return labReport;
		}

	}

	/**
	 *  Simple Serializer for LabRequest POJO
	 */
	
	protected class HibernateLazyLabRequestXmlSerializer implements XmlSerializer {
		private LabRequest t;

		public HibernateLazyLabRequestXmlSerializer(LabRequest t) {
			this.t = t;
		}

		public Element toXml() {
			Element labRequest = DocumentFactory.getInstance().createElement("labRequest").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t
					.getLastUpdateDate().getTime()) : ""));

			if (t.getTestProcedureCode() != null) {
				Element tpc = t.getTestProcedureCode().toXml();
				tpc.setName("testProcedureCode");
				labRequest.add(tpc);
			}

			labRequest.addElement("priority").addText((t.getPriority() != null ? t.getPriority() : ""));

			if (t.getDangerNotes() != null) {
				Element dn = t.getDangerNotes().toXml();
				dn.setName("dangerNotes");
				labRequest.add(dn);
			}

			Element sss = labRequest.addElement("specimenSamples");
			if (Hibernate.isInitialized(t.getSpecimenSamples())) {
				Iterator iter = t.getSpecimenSamples().iterator();
				while (iter.hasNext()) {
					sss.add(new HibernateLazySpecimenSampleXmlSerializer((SpecimenSample) iter.next()).toXml());
				}
			}

			if (t.getSpecimenCollection() != null && Hibernate.isInitialized(t.getSpecimenCollection())) {
				labRequest.add(new HibernateLazySpecimenCollectionXmlSerializer(t.getSpecimenCollection()).toXml());
			}

			Element trs = labRequest.addElement("testResults");
			if (Hibernate.isInitialized(t.getTestResults())) {
				Iterator iter = t.getTestResults().iterator();
				while (iter.hasNext()) {
					trs.add(new HibernateLazyTestResultXmlSerializer((TestResult) iter.next()).toXml());
				}
			}

			Element pps = labRequest.addElement("practitionerParticipations");
			if (Hibernate.isInitialized(t.getPractitionerParticipations())) {
				Iterator iter = t.getPractitionerParticipations().iterator();
				while (iter.hasNext()) {
					pps.add(new HibernateLazyPractitionerParticipationXmlSerializer((PractitionerParticipation) iter.next()).toXml());
				}
			}

			return labRequest;
		}

	}

	/**
	 * Simple Serializer for LabTest POJO
	 */
	protected class HibernateLazyLabTestXmlSerializer implements XmlSerializer {
		private LabTest t;

		public HibernateLazyLabTestXmlSerializer(LabTest t) {
			this.t = t;
		}

		public Element toXml() {
			Element labTest = DocumentFactory.getInstance().createElement("labTest").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t.getLastUpdateDate()
					.getTime()) : ""));

			if (t.getPatientVisit() != null && Hibernate.isInitialized(t.getPatientVisit())) {
				labTest.add(new HibernateLazyPatientVisitXmlSerializer(t.getPatientVisit()).toXml());
			}

			Element accId = t.getAccessionId().toXml();
			accId.setName("accessionId");
			labTest.add(accId);

			Element l = labTest.addElement("labTestOrders");
			if (Hibernate.isInitialized(t.getLabTestOrders())) {
				Iterator iter = t.getLabTestOrders().iterator();
				while (iter.hasNext()) {
					l.add(new HibernateLazyLabTestOrderXmlSerializer((LabTestOrder) iter.next()).toXml());
				}
			}

			Element lr = labTest.addElement("labReports");
			if (Hibernate.isInitialized(t.getLabReports())) {
				Iterator iter = t.getLabReports().iterator();
				while (iter.hasNext()) {
					lr.add(new HibernateLazyLabReportXmlSerializer((LabReport) iter.next()).toXml());
				}
			}

			Element lrqs = labTest.addElement("labRequests");
			if (Hibernate.isInitialized(t.getLabRequests())) {
				Iterator iter = t.getLabRequests().iterator();
				while (iter.hasNext()) {
					lrqs.add(new HibernateLazyLabRequestXmlSerializer((LabRequest) iter.next()).toXml());
				}
			}

			return labTest;
		}

	}

	/**
	 * Simple Serializer for LabTestOrder POJO + LabOrder
	 */
	
	protected class HibernateLazyLabTestOrderXmlSerializer implements XmlSerializer {
		private LabTestOrder t;

		public HibernateLazyLabTestOrderXmlSerializer(LabTestOrder t) {
			this.t = t;
		}

		public Element toXml() {
			DocumentFactory df = DocumentFactory.getInstance();
			Element lto = df.createElement("labTestOrder").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t.getLastUpdateDate().getTime()) : ""));

			Element placerId = t.getPlacerId().toXml();
			placerId.setName("placerId");
			lto.add(placerId);

			Element labOrders = lto.addElement("labOrders");
			if (Hibernate.isInitialized(t.getLabOrders())) {
				Iterator iter = t.getLabOrders().iterator();
				while (iter.hasNext()) {
					labOrders.add(new HibernateLazyLabOrderXmlSerializer((LabOrder) iter.next()).toXml());
				}
			}

			return lto;

		}

	}

	/**
	 * Simple Serializer for SpecimenCollection POJO
	 */
	
	protected class HibernateLazySpecimenCollectionXmlSerializer implements XmlSerializer {
		private SpecimenCollection t;

		public HibernateLazySpecimenCollectionXmlSerializer(SpecimenCollection t) {
			this.t = t;
		}

		public Element toXml() {
			Element sco = DocumentFactory.getInstance().createElement("specimenCollection").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t
					.getLastUpdateDate().getTime()) : ""));

			sco.addElement("collectionDate").addText((t.getCollectionDate() != null ? DateTimeUtility.double2ISOTime(t.getCollectionDate()) : ""));
			sco.addElement("receivedDate").addText((t.getReceivedDate() != null ? DateTimeUtility.double2ISOTime(t.getReceivedDate()) : ""));
			Element cm = t.getCollectionMethod().toXml();
			cm.setName("collectionMethod");
			sco.add(cm);

			return sco;
		}

	}

	/**
	 * Simple Serializer for SpecimenCollectionOrder POJO
	 */
	protected class HibernateLazySpecimenCollectionOrderXmlSerializer implements XmlSerializer {
		private SpecimenCollectionOrder t;

		public HibernateLazySpecimenCollectionOrderXmlSerializer(SpecimenCollectionOrder t) {
			this.t = t;
		}

		public Element toXml() {

			Element sco = DocumentFactory.getInstance().createElement("specimenCollectionOrder").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate",
					(t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t.getLastUpdateDate().getTime()) : ""));

			if (t.getCollectionMethod() != null) {
				Element cm = t.getCollectionMethod().toXml();
				cm.setName("collectionMethod");
				sco.add(cm);
			}

			if (t.getCollectionCode() != null) {
				Element cc = t.getCollectionCode().toXml();
				cc.setName("collectionCode");
				sco.add(cc);
			}

			Element scs = sco.addElement("specimenCollections");
			if (Hibernate.isInitialized(t.getSpecimenCollections())) {
				Iterator iter = t.getSpecimenCollections().iterator();
				while (iter.hasNext()) {
					scs.add(new HibernateLazySpecimenCollectionXmlSerializer((SpecimenCollection) iter.next()).toXml());
				}
			}

			return sco;
		}

	}

	/**
	 * Simple Serializer for SpecimenSample POJO
	 */
	
	protected class HibernateLazySpecimenSampleXmlSerializer implements XmlSerializer {
		private SpecimenSample t;

		public HibernateLazySpecimenSampleXmlSerializer(SpecimenSample t) {
			this.t = t;
		}

		public Element toXml() {

			Element specimenSample = DocumentFactory.getInstance().createElement("specimenSample").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t
					.getLastUpdateDate().getTime()) : ""));
			if (t.getSampleType() != null) {
				Element st = t.getSampleType().toXml();
				st.setName("sampleType");
				specimenSample.add(st);
			}

			if (t.getAlternateSampleType() != null) {
				Element ast = t.getAlternateSampleType().toXml();
				ast.setName("alternateSampleType");
				specimenSample.add(ast);
			}

			specimenSample.addElement("collectionDate").addText((t.getCollectionDate() != null ? DateTimeUtility.double2ISOTime(t.getCollectionDate()) : ""));

			return specimenSample;
		}

	}

	/**
	 * Simple Serializer for TestResult POJO
	 */
	
	protected class HibernateLazyTestResultXmlSerializer implements XmlSerializer {
		private TestResult t;

		public HibernateLazyTestResultXmlSerializer(TestResult t) {
			this.t = t;
		}

		public Element toXml() {
			Element testResult = DocumentFactory.getInstance().createElement("testResult").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t
					.getLastUpdateDate().getTime()) : ""));

			testResult.addElement("setId").addText((t.getSetId() != null ? t.getSetId().toString() : ""));

			if (t.getResultStatus() != null) {
				Element rs = t.getResultStatus().toXml();
				rs.setName("resultStatus");
				testResult.add(rs);
			}

			if (t.getProducerId() != null) {
				Element p = t.getProducerId().toXml();
				p.setName("producerId");
				testResult.add(p);
			}

			if (t.getDevice() != null) {
				Element d = t.getDevice().toXml();
				d.setName("device");
				testResult.add(d);
			}

			if (t.getPerformingOrganization() != null) {
				Element po = t.getPerformingOrganization().toXml();
				po.setName("performingOrganization");
				testResult.add(po);
			}

			Element los = testResult.addElement("labObservations");
			if (Hibernate.isInitialized(t.getLabObservations())) {
				Iterator iter = t.getLabObservations().iterator();
				while (iter.hasNext()) {
					los.add(new HibernateLazyLabObservationXmlSerializer((LabObservation) iter.next()).toXml());
				}
			}

			Element pps = testResult.addElement("practitionerParticipations");
			if (Hibernate.isInitialized(t.getPractitionerParticipations())) {
				Iterator iter = t.getPractitionerParticipations().iterator();
				while (iter.hasNext()) {
					pps.add(new HibernateLazyPractitionerParticipationXmlSerializer((PractitionerParticipation) iter.next()).toXml());
				}
			}

			return testResult;
		}

	}

	/**
	 * Simple Serializer for PatientVisit POJO
	 * 	
	 * The elements for PatientVisit are:
	 * patientId
	 * pidType
	 * visitId
	 * patientClass
	 * location
	 * maritalStatus
	 * sex
	 * races
	 *  
	 * Attributes for the root element are
	 * id
	 * lastUpdateDate 
	 *
	 */
	@SuppressWarnings("unused")
	protected class HibernateLazyPatientVisitXmlSerializer implements XmlSerializer {
		private PatientVisit t;

		public HibernateLazyPatientVisitXmlSerializer(PatientVisit t) {
			this.t = t;
		}

		public Element toXml() {
			DocumentFactory df = DocumentFactory.getInstance();

			Element patientVisit = df.createElement("patientVisit");
			patientVisit.addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t.getLastUpdateDate().getTime()) : ""));

			patientVisit.addElement("patientId").addAttribute("domain", t.getPatientId().getDomain()).addAttribute("id", t.getPatientId().getId());
			patientVisit.addElement("pidType").addText((t.getPidType() != null ? t.getPidType() : ""));
			patientVisit.addElement("visitId").addText((t.getVisitId() != null ? t.getVisitId() : ""));

			if (t.getPatientClass() != null) {
				Element pc = t.getPatientClass().toXml();
				pc.setName("patientClass");
				patientVisit.add(pc);
			}

			patientVisit.addElement("location").addText((t.getLocation() != null ? t.getLocation() : ""));

			if (t.getMaritalStatus() != null) {
				Element ms = t.getMaritalStatus().toXml();
				ms.setName("maritalStatus");
				patientVisit.add(ms);
			}

			if (t.getSex() != null) {
				Element s = t.getSex().toXml();
				s.setName("sex");
				patientVisit.add(s);
			}

			Element races = patientVisit.addElement("races");
			if (Hibernate.isInitialized(t.getRaces())) {
				Iterator iter = t.getRaces().iterator();
				while (iter.hasNext()) {
					races.add(new HibernateLazyRaceXmlSerializer((Race) iter.next()).toXml());
				}
			}

			return patientVisit;
		}

	}

	/**
	 * Simple Serializer for Race POJO
	 * 	
	 * The elements for Race are:
	 * race
	 *  
	 * Attributes for the root element are
	 * id
	 * lastUpdateDate 
	 *
	 */
	@SuppressWarnings(value={"unused"})
	protected class HibernateLazyRaceXmlSerializer implements XmlSerializer {
		private Race t;

		public HibernateLazyRaceXmlSerializer(Race t) {
			this.t = t;
		}

		public Element toXml() {
			DocumentFactory df = DocumentFactory.getInstance();

			Element race = df.createElement("race").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate", (t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t.getLastUpdateDate().getTime()) : ""));

			if (t.getRace() != null) {
				Element raceCv = t.getRace().toXml();
				raceCv.setName("race");
				race.add(raceCv);
			}
			return race;
		}

	}

	/**
	 * Simple Serializer for Comment POJO
	 * 	
	 * The elements for Comment are:
	 * N/A
	 * 
	 * Attributes for the root element are
	 * id
	 * lastUpdateDate 
	 *
	 */
	@SuppressWarnings(value={"unused"})
	protected class HibernateLazyCommentXmlSerializer implements XmlSerializer {
		private Comment t;

		public HibernateLazyCommentXmlSerializer(Comment t) {
			this.t = t;
		}

		public Element toXml() {
			Element comment = DocumentFactory.getInstance().createElement("comment").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate",
					(t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t.getLastUpdateDate().getTime()) : ""));
			comment.addText((t.getValue() != null ? t.getValue() : ""));
			return comment;
		}

	}

	/**
	 * Simple Serializer for PractitionerParticipation POJO
	 * 	
	 * The elements for PractitionerParticipation are:
	 * vpid
	 * familyName
	 * givenName
	 * suffix
	 * prefix
	 * title
	 * 
	 * Attributes for the root element are
	 * id
	 * lastUpdateDate 
	 *
	 */
	@SuppressWarnings(value={"unused"})
	protected class HibernateLazyPractitionerParticipationXmlSerializer implements XmlSerializer {
		private PractitionerParticipation t;

		public HibernateLazyPractitionerParticipationXmlSerializer(PractitionerParticipation t) {
			this.t = t;
		}

		public Element toXml() {
			Element pp = DocumentFactory.getInstance().createElement("practitionerParticipation").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate",
					(t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t.getLastUpdateDate().getTime()) : ""));

			pp.addElement("vpid").addText((t.getVpid() != null ? t.getVpid() : ""));
			pp.addElement("familyName").addText((t.getFamilyName() != null ? t.getFamilyName() : ""));
			pp.addElement("givenName").addText((t.getGivenName() != null ? t.getGivenName() : ""));
			pp.addElement("suffix").addText((t.getSuffix() != null ? t.getSuffix() : ""));
			pp.addElement("prefix").addText((t.getPrefix() != null ? t.getPrefix() : ""));
			pp.addElement("title").addText((t.getTitle() != null ? t.getTitle() : ""));
			return pp;
		}

	}
	
	/**
	 * Simple Serializer for Note POJO
	 * 	
	 * The elements for Note are:
	 * 	lineNumber
	 * 	source
	 * 	comments
	 * 	type
	 * 
	 * Attributes for the root element are
	 * id
	 * lastUpdateDate 
	 *
	 */
	@SuppressWarnings(value={"unused"})
	protected class HibernateLazyNoteXmlSerializer implements XmlSerializer {
		private Note t;

		public HibernateLazyNoteXmlSerializer(Note t) {
			this.t = t;
		}

		public Element toXml() {
			Element note = DocumentFactory.getInstance().createElement("note").addAttribute("id", (t.getId() != null ? t.getId().toString() : "")).addAttribute("lastUpdateDate",
					(t.getLastUpdateDate() != null ? DateTimeUtility.getISOTime(t.getLastUpdateDate().getTime()) : ""));

			note.addElement("lineNumber").addText(t.getLineNumber() != null ? t.getLineNumber().toString(): "");

			if (t.getSource() != null) {
				Element source = t.getSource().toXml();
				source.setName("source");
				note.add(source);
			}
			
			Element cs = note.addElement("comments");
			if (Hibernate.isInitialized(t.getComments())) {
				Iterator iter = t.getComments().iterator();
				while (iter.hasNext()) {
					cs.add(new HibernateLazyCommentXmlSerializer((Comment) iter.next()).toXml());
				}
			}
			
			if (t.getType() != null) {
				Element tt = t.getType().toXml();
				tt.setName("type");
				note.add(tt);
			}
			
			return note;
		}

	}

}
