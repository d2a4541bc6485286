/*
 * Prints a selected set of reports in one of three ways: synchronously with the finished report
 * per input, synchronously as URLs for a given browser, or without any result. A nip value can be
 * set beforehand.
 */
package ca.ralvivio.ofys.client;

import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IPrintController {

    Set<IReport> getSelection();

    Map<IReport, XFinishedReport> printSync() throws Exception;

    List<String> printSyncToUrl(IServerRequest.Browser browser) throws Exception;

    void print() throws Exception;

    void setNip(String nip);
}
