/*
 * Base for reports described by an XML mapping file. The subclass names the file through
 * getConfigFile, and the constructor unmarshals it with JAXB and builds a name-to-id index. The
 * query methods then turn a report output name into its id and ask the mapping for source files,
 * filters or dataset identifiers. A missing or unparsable file makes construction fail with
 * IOException, so a built instance holds a mapping.
 */
package de.braretro.vsi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public abstract class XML_report implements VSI_report {

	private XML_reportMapping xml_map;
	/**
	 * Insertion-ordered, so getOutputList gives names in the mapping's id order; a repeated name
	 * keeps its first position but maps to the last id.
	 */
	private final Map<String, String> name2id = new LinkedHashMap<>();
	private final String reportFilePath;

	public XML_report(String reportFilePath) throws IOException {

		// Runs before reportFilePath is assigned, so getReportFilePath still returns null while
		// the mapping loads.
		initMappingFile();
		this.reportFilePath = reportFilePath;
	}

	private void initMappingFile() throws IOException {

		String sMapFile = this.getConfigFile();
		// parseConfigFile already assigns xml_map; this cast and assignment store the same object
		// again.
		this.xml_map = (XML_reportMapping) parseConfigFile(sMapFile);

		if (this.xml_map != null) {
			// Populate name to ID array
			for (String s : xml_map.getIdList()) {
				// Keys are output names and values are ids, the direction every lookup by output
				// name needs.
				this.name2id.put(xml_map.getName(s), s);
			}
		} else {
			throw new IOException("Configuration error! Possibly corrupted mapping file ");
		}
	}

	public abstract String getConfigFile();

	@Override
	public String[] getFileList() {

		List<String> lFilePath = new ArrayList<>();
		// Ids with no source file are skipped, so the array can be shorter than the id list.
		String[] ids = this.xml_map.getIds();
		for (String id : ids) {
			String sFile = this.xml_map.getSourceFilePath(id);
			if (sFile != null) {
				lFilePath.add(sFile);
			}
		}
		return lFilePath.toArray(new String[lFilePath.size()]);
	}

	public String getSourceFile(String output) {
		// An unknown name yields a null id, which is passed on to getSourceFilePath unchanged.
		String id = this.getIDFromName(output);
		return this.xml_map.getSourceFilePath(id);
	}

	@Override
	public String[] getOutputList() {
		if (this.xml_map != null) {
			return this.name2id.keySet().toArray(new String[0]);
		}
		return null;
	}

	@Override
	public String[] getFilterList(String Output) {
		if (this.xml_map != null) {
			return this.xml_map.getFilters(this.name2id.get(Output));
		}
		return null;
	}

	@Override
	public String[] getDatasetIdentifiers(String Output) {
		if (this.xml_map != null) {
			return this.xml_map.getDatasetIdentifiers(this.name2id.get(Output));
		}
		return null;
	}

	@Override
	public VSI_mapping getConfigInfo() {
		if (this.xml_map != null) {
			return this.xml_map;
		}
		return null;
	}

	@Override
	public VSI_mapping parseConfigFile(String file) throws IOException {

		// The assert only acts with assertions enabled. Otherwise a null path skips parsing and
		// returns the current xml_map, which during construction is still null, so initMappingFile
		// throws.
		assert file != null : "What happened to VSI mapping file for PLEXOS (PLEXOSST-vsi_mapping.xml) file? Corrupted DE config file?";
		if (file != null) {

			File f_mappingFile = new File(file);

			if (!f_mappingFile.exists()) {
				throw new IOException("VSI-PLEXOS report mapping file not found in: " + file + ". Change mapping file route in config.xml");
			}

			try {
				JAXBContext jaxbContext = JAXBContext.newInstance(XML_reportMapping.class);
				Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
				this.xml_map = (XML_reportMapping) jaxbUnmarshaller.unmarshal(f_mappingFile);
			}
			catch (JAXBException ex) {
				// The JAXB error is printed, then kept as the cause of the IOException.
				ex.printStackTrace(System.err);
				throw new IOException("Error parsing VSI-PLEXOS report mapping file: " + file, ex);
			}
		}
		return this.xml_map;
	}

	public String getIDFromName(String output) {
		String id = this.name2id.get(output);

		// With assertions off, an unknown name simply returns null.
		assert id != null : "Why are you looking for an invalid report???" + output;
		return id;
	}

	public String getReportFilePath() {
		return this.reportFilePath;
	}
}
