/*
 * Carries the parameters of one DSQ request, named by method, with static helpers that read dates
 * in slash or dash form and write them in slash form.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.List;
import java.util.logging.Logger;

public class CDsqRequest {

    private static final Logger logger = Logger.getLogger(CDsqRequest.class.getName());

    public CPatientImage cimage;
    public Integer patientId;
    public CImagingResultExam dsqImagingResultExam;
    public LaboReportHeaderFlat labo;
    public String method;
    public String dId;
    public String idRx;
    public String dispenseId;
    public String value;
    public Boolean includeHistory;
    public Boolean mostRecentByTypeIndicator;
    public String version;
    public String context;
    public String type;
    public String start;
    public String end;
    public Boolean actif;
    public String patientName;
    public Integer index;
    /**
     * Defaults to 2 unless a caller sets another value.
     */
    public Integer whatToDo = new Integer(2);
    public List<String> printColumns;
    public List<List<String>> printTable;

    public CDsqRequest(String method) {
        this.method = method;
    }

    public static LocalDate parseLocalDateSafe(String value) {
        LocalDate date = null;
        // A value that is blank or shorter than ten characters once trimmed returns null without
        // any parsing, for example a nine-character string.
        if (StringUtils.isNotBlank(value) && value.trim().length() >= 10) {
            try {
                // The slash pattern is tried first and the dash pattern only if it throws; if both
                // fail, the value is logged and null is returned.
                date = LocalDateFormat.parse(value, "yyyy/MM/dd");
            } catch (Exception e) {
                try {
                    date = LocalDateFormat.parse(value, "yyyy-MM-dd");
                } catch (Exception ee) {
                    logger.info("Coudn't parse value '" + value + "' as a date.");
                }

            }
        }
        return date;
    }

    public static String formatLocalDateSafe(LocalDate date) {
        if (date == null) {
            return null;
        } else {
            // Output always uses the slash pattern, which parseLocalDateSafe tries first.
            return LocalDateFormat.format(date, "yyyy/MM/dd");
        }
    }

}
