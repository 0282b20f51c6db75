/*
 * Writes a JTable's header and data to a file as the save step of AbstractBufferHandler, choosing
 * the text format from the chosen path's extension. The file chooser is limited to single files
 * with the export-data filters, and opening or creating a document does nothing.
 */
package org.elrito.ui;

import java.awt.Component;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.elrito.FileFormatFilter;
import org.elrito.tools.AbstractBufferHandler;

public class DataTableFiler extends AbstractBufferHandler{

	private JTable table;
	
	public DataTableFiler(Component parent,JTable table) {
		super(parent);
		this.table=table;
	}

	protected void handleNewDocument() {}

	/**
	 * Returns false only if a DataViewer conversion or a write throws. The writer is flushed here
	 * but not closed.
	 */
	protected boolean handleSaveDocument(OutputStream outputStream) {
		boolean res=true;
		try {
			OutputStreamWriter fw=new OutputStreamWriter(outputStream);
			String filepath=getPath();
			
			//writing data
			try {
				// The extension picks the format: .csv gets a semicolon-separated header and rows,
				// .txt the same with tabs, and .xml the DataViewer XML form. Any other extension
				// writes nothing.
				if (filepath.endsWith(".csv")) {
					fw.write(DataViewer.getHeaderNamesInCVS(table, ";"));
					fw.write(DataViewer.getDataInCVS(table, ";"));
				} else if (filepath.endsWith(".txt")) {	
					fw.write(DataViewer.getHeaderNamesInCVS(table, "\t"));
					fw.write(DataViewer.getDataInCVS(table, "\t"));
				} else if (filepath.endsWith(".xml")) {
					fw.write(DataViewer.SaveToXML(table));
				}
			} catch (Exception ex) { 
				res=false;
			}
			fw.flush();
		} catch (Exception ex) {
			System.out.println("Couldn't write: " +ex.getCause());
		}
		return res;
	}

	
	
	protected boolean handleOpenDocument(InputStream inputStream) {
		return true;
	}

	protected JFileChooser configureForLastPath(JFileChooser fileChooser) {
		fileChooser=super.configureForLastPath(fileChooser);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
        FileFormatFilter.setExportDataFilters(fileChooser);
		return fileChooser;
	}

	
}
