/*
 * Holds the three TR-069 state values of an ONU as enums and also passes their names up to
 * CwmpEntry as text, so code that only knows CwmpEntry still sees them. of() goes the other way
 * and turns a plain entry back into enums.
 */
package com.ralvivan.support.openapi.onu.bean;

import onu.util.CmdUtils;

/**
 * TR-069 state as the Broadcom ONU reports it: the inform state, the service issue result and
 * the connection-request state (each also given to CwmpEntry as text).
 */
public class Tr069Status extends CwmpEntry {
	public enum InformState {
		NO_REPORT_GATEWAY_IS_BOOTING, NO_REPORT_NO_REMOTE_WAN_CONN, NO_REPORT_REMOTE_WAN_IS_INVALID,
		NO_REPORT_INVALID_ACS_CONFIG, NO_REPORT_ACS_RESOLVE_FAIL, NO_REPORT_WAN_DNS_IS_NULL, REPORTED_AUTH_FAIL,
		REPORTED_NO_RESPONSE, SESSION_INTERRUPT, REPORTED_SUCCESS, UNKNOWN_ERROR
	}

	public enum ConnReqState {
		NO_REMOTE_REQ, CONN_REQ_SUCCESS, CONN_REQ_FAIL, SESSION_INT
	}

	public enum IssueResult {
		NO_ISSUE, ISSUING, ISSUE_SUCCESS, ISSUE_FAIL
	}

	private final InformState informState;
	private final IssueResult issueResult;
	private final ConnReqState connReqState;

	/**
	 * String.valueOf turns each constant into its name for the CwmpEntry texts. A null argument
	 * becomes the text "null" there, while the field here stays null.
	 */
	public Tr069Status(InformState informState, IssueResult issueResult, ConnReqState connReqState) {
		super(String.valueOf(informState), String.valueOf(issueResult), String.valueOf(connReqState));
		this.informState = informState;
		this.issueResult = issueResult;
		this.connReqState = connReqState;
	}

	/** The entry itself when it is a status, else read from its inform and connection texts by name. */
	public static Tr069Status of(CwmpEntry entry) {
		if (entry instanceof Tr069Status) return (Tr069Status) entry;
		// A plain entry carries no issue result, so a converted status always has NO_ISSUE.
		// UNKNOWN_ERROR and NO_REMOTE_REQ are the defaults handed to CmdUtils.named for the inform
		// text and the connection text.
		return new Tr069Status(CmdUtils.named(InformState.values(), entry.getCwmpInfo(), InformState.UNKNOWN_ERROR),
				IssueResult.NO_ISSUE, CmdUtils.named(ConnReqState.values(), entry.getCwmpDetail(), ConnReqState.NO_REMOTE_REQ));
	}

	public InformState getInformState() {
		return informState;
	}

	public IssueResult getIssueResult() {
		return issueResult;
	}

	public ConnReqState getConnReqState() {
		return connReqState;
	}
}
