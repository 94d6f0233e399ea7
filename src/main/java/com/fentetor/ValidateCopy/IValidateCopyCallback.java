package com.fentetor.ValidateCopy;

/**
 * The answer of a licence check: no check needed (a demo), licensed, or not licensed with the
 * reason to show.
 */
public interface IValidateCopyCallback
{
	void noNeed();
	void allow();
	void dontAllow(String message);
}
