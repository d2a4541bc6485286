package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;

public interface IReportAccessor {

    ReturnObject getFinishedReports(Serializable uid, XReportContainer toSend, String extFormat);

    /**
     * uid and idUser are Serializable, so callers can pass any serializable id type.
     */
    ReturnObject getReports(Serializable idUser, String lang);

    void reset(boolean reports);

}
