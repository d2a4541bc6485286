package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;

public interface IReportAccessor {

    ReturnObject getFinishedReports(Serializable dataObject, XReportContainer container, String pin);

    /**
     * dataObject is Serializable in both, so callers can pass any serializable object.
     */
    ReturnObject getReports(Serializable dataObject, String pin);

    void reset(boolean useFileAsSource);

}
