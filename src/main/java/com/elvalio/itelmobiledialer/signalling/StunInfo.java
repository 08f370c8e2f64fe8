package com.elvalio.itelmobiledialer.signalling;

import java.util.ArrayList;
import java.util.List;

/** What the switch's provisioning answer enables and where the operator's servers are. */
public class StunInfo {
    public boolean VOIP;
    public boolean IM;
    public boolean CALLTHROUGH;
    public boolean AUTO_PROVISION;
    public boolean FILE_TRANSFER;
    public List<String> signupNumbers = new ArrayList<String>();
    public int mobileTopUpServerPort;
    public String profilePictureBaseUrl = "";
    public String accessNumber = "";
    public int moneyTransferServerPort;
    public String fileUrl = "";
    public String operatorName = "";
}
