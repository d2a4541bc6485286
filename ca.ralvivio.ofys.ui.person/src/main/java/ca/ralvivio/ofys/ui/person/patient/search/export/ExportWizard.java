/*
 * Runs a two-page wizard that exports patient records to a file. The constructor fills an
 * ExportBean with defaults and the given ids, and it refuses to start while another wizard holds
 * the static slot; only performFinish and performCancel clear that slot. performExport fetches
 * records from the server in batches of fetchSize ids, with up to three tries per batch, and
 * passes each batch to an IExporter chosen by the bean's format. It then calls appendDone and
 * close, writes the outcome into the bean and adds a done page. The can* methods tell the hosting
 * dialog which buttons to enable.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportableField;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ExportWizard extends Wizard {

	private static final Logger logger = Logger.getLogger(ExportWizard.class.getName());
	/**
	 * Shared by every wizard instance; a non-null value means an export wizard is still open.
	 */
	private static ExportBean currentExportBean = null;
	
	private ExportConfigPage configPage;
	private ExportJobPage jobPage;
	private ExportDonePage donePage;
	
	private ExportBean bean;
	private IProgressMonitor exportProgressMonitor;

	/**
	 * Number of patient ids sent per server call; computeETA also uses it to count the calls.
	 */
	private int fetchSize = 100;
	private long fetchWaitTimeInSeconds = 20;
	private int fetchCallEtaInSeconds = 5;
	
	/**
	 * The bean defaults are set before the check, but the static slot is taken only after the
	 * check passes, so a refused wizard never blocks later ones.
	 */
	public ExportWizard(List<Integer> ids) throws StatusException {
		super();
		bean = new ExportBean();
		bean.format = ExportFormat.XLS97;
		bean.toFile = ExportBean.getDefaultTargetFile(bean.format);
		bean.patientIds = ids;

		if( currentExportBean != null){
			throw new StatusException(new Status( IStatus.Severity.WARNING, "Vous ne pouvez exécuter qu'une exportation à la fois"));
		}
		currentExportBean = bean;
		setNeedsProgressMonitor(true);
		setHelpAvailable(false);
	}

	@Override
	public void addPages() {
		configPage = new ExportConfigPage( bean );
		addPage(configPage);
		
		jobPage = new ExportJobPage(bean);
		addPage(jobPage);
	}
	
	/**
	 * Moves forward only when the current page allows flipping to the next one.
	 */
	public void performNextPage(){
		IWizardPage currentPage = this.getContainer().getCurrentPage();
		
		if( currentPage.canFlipToNextPage()){
			this.getContainer().showPage( this.getNextPage(this.getContainer().getCurrentPage()));
		}
	}

	public void performPreviousPage(){
		this.getContainer().showPage( this.getPreviousPage(this.getContainer().getCurrentPage()));
	}

	/**
	 * While this runs, exportProgressMonitor is non-null, which makes canExport false and
	 * canPreviousPage depend on cancellation.
	 */
	public void performExport( IProgressMonitor progressMonitor){
		exportProgressMonitor = progressMonitor;
		IExporter exporter = null;
		try{
			bean.toFile.createNewFile();
			XExportOrder order = new XExportOrder();
			order.setExcel( bean.format == ExportFormat.XLS97);
			order.setFields( bean.fields);
			exporter = createExporter();
			
			int totalSize = bean.patientIds.size();
			progressMonitor.beginTask("Exportation des clients", totalSize);
			int size = fetchSize;
			List<Integer> ids = new ArrayList<Integer>();
			int i = 0;
			// With 250 ids and a fetchSize of 100, the loop sends the batches [0,100), [100,200)
			// and [200,250).
			while( i < totalSize && !hasCanceled( progressMonitor)){
				int j = i;				
				i += size; 

				int beginIx = j; 
				// Clamps the last batch to the list end, so subList never goes past totalSize.
				int endIx = Math.min(beginIx+size, totalSize);
				
				ids.clear();
				// The same list object is reused for each batch, so it is cleared first and set on
				// the order again.
				ids.addAll( bean.patientIds.subList( j, endIx));
				order.setPatientIds(ids);
				
				exportToWithRetry( exporter, order, progressMonitor );
				
				// hasCanceled has already stored the cancel message in the bean, so the loop just
				// stops here.
				if( hasCanceled( progressMonitor)){
					break;
				}
				
				progressMonitor.worked( ids.size());
				progressMonitor.subTask(endIx+" exportés sur "+totalSize);
				try{
					TimeUnit.MILLISECONDS.sleep(50);
				}catch(Exception e){
					
				}
			}
			
			exporter.appendDone();
			
			bean.exportResult = true;
			bean.exportResultMessage = "";
		}catch(Exception e){
			logger.log(Level.SEVERE, "Exception while exporting", e);
			bean.exportResult = false;
			bean.exportResultMessage = e.getMessage();
		}finally{
			if( exporter != null ){
				try{
					exporter.close();
				}catch(Exception e2){
					logger.log(Level.SEVERE, "Exception while closing exporter "+exporter, e2);
				}
			}
			// Clearing the monitor lets canExport and canPreviousPage fall back to their idle
			// rules.
			exportProgressMonitor = null;
		}
		
		// The done page is added only now, so performNextPage can reach it only after an export
		// attempt.
		donePage = new ExportDonePage(bean);
		addPage( donePage);
	}

	/**
	 * Besides answering, this marks the bean as failed with a cancel message whenever the monitor
	 * is cancelled.
	 */
	private boolean hasCanceled( IProgressMonitor progressMonitor ) {
		if( progressMonitor.isCanceled() ){
			bean.exportResult = false;
			bean.exportResultMessage = "Vous avez annulé l'exportation";
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Only XLS97 and CSV have exporters; any other format throws, and performExport reports that
	 * as a failure.
	 */
	private IExporter createExporter() throws Exception{
		if( bean.format == ExportFormat.XLS97 ){
			return new Xls97Exporter(bean);
		} else if ( bean.format == ExportFormat.CSV) {
			return new CsvExporter( bean);
		}
		
		throw new Exception("Format non supporté "+bean.format);
		
		
	}

	/**
	 * The server is called at most three times, with a 5-second pause after each failure,
	 * including after the third. Cancellation is checked before each try and again before the
	 * append. If every try fails, data stays null and an exception is thrown.
	 */
	private void exportToWithRetry(IExporter exporter, XExportOrder order, IProgressMonitor progressMonitor) throws Exception {
		List<HashMap<XExportableField, Serializable>> data = null;
		int dataTry = 0;
		boolean dataOk = false;
		do{
			if( hasCanceled( progressMonitor)){
				// We skip the export since it has been cancelled
				return;
			}
			try{
				dataTry ++;
				data = CommonAccessorClient.getInstance().exportSearchResult(order, Application.get().getGlobalInstances().getSession());
				dataOk = true;
			}catch(Exception eee){
				dataOk = false;
				try {
					TimeUnit.SECONDS.sleep(5);
				} catch (InterruptedException e) {
				}
			}
		}while( !dataOk && dataTry < 3);
		if( data == null ){
			throw new Exception("Impossible d'obtenir les données d'exportations du serveur." );
		}
	
		if( hasCanceled( progressMonitor)){
			// We skip the export since it has been cancelled
			return;
		}
		try{
		 	exporter.append( data);
		}catch(Exception e){
			logger.log(Level.SEVERE, "Error writing data to exporter", e);
			throw new Exception("Erreur lors de l'écriture des donnés dans le fichier "+bean.toFile.getName());
		}
	}
	
	/**
	 * True only when the config page is current and complete.
	 */
	public boolean canNextPage(){
		IWizardPage currentPage = this.getContainer().getCurrentPage();
		if( !currentPage.isPageComplete()){
			return false;
		}

		if( currentPage == configPage){
			return true;
		}
		
		return false;
	}

	/**
	 * Blocks going back while an export is running, unless it has been cancelled.
	 */
	public boolean canPreviousPage(){
		if( exportProgressMonitor != null ){
			if( exportProgressMonitor.isCanceled()){
				return true;
			}else{
				return false;
			}
		}
		return true;
	}
	
	public boolean canExport(){
		IWizardPage currentPage = this.getContainer().getCurrentPage();
		if( currentPage != jobPage ) {
			return false;
		}
		
		if( !currentPage.isPageComplete()){
			return false;
		}
		
		if( exportProgressMonitor != null ){
			return false;
		}
		
		return true;
	}

	@Override
	public boolean canFinish() {
		return false;
	}

	@Override
	public boolean performFinish() {
		currentExportBean = null;
		return false;
	}

	@Override
	public boolean performCancel() {
		currentExportBean = null;
		return super.performCancel();
	}
	
	/**
	 * The batch count uses ceiling division: 250 ids give 3 batches, times (5 + 20) seconds is 75
	 * seconds, and integer division turns that into "1 minutes ".
	 */
	public String computeETA(){
		int size = bean.patientIds.size();
		int nbIteration = size / fetchSize + (size % fetchSize == 0 ? 0 : 1);
		
		int seconds = (int) (nbIteration * (fetchCallEtaInSeconds + fetchWaitTimeInSeconds));
		return seconds / 60 +" minutes ";
	}
}
