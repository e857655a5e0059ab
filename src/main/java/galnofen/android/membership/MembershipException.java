package galnofen.android.membership;

import galnofen.android.GalnofenException;
import galnofen.android.core.api.ApiPayload;

/**
 * Failures from membership calls. The module passes these to the callbacks rather than throwing
 * them.
 */
public class MembershipException extends GalnofenException {
	public MembershipException(String detailMessage) {
		super(detailMessage);
	}

	public MembershipException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public MembershipException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Builds the exception from an API payload, using "MEMBERSHIP_ERROR" in
	 * GalnofenException.transformFrom, and wraps the result as its cause.
	 */
	public static final MembershipException transformFrom(ApiPayload apiResult) {
		return new MembershipException(GalnofenException.transformFrom(apiResult, "MEMBERSHIP_ERROR"));
	}
}
