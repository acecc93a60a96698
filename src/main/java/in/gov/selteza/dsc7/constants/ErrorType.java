/*
 * Classifies an error as USER or APPLICATION; no other values exist.
 */
package in.gov.selteza.dsc7.constants;

public enum ErrorType {
	USER,APPLICATION
}
