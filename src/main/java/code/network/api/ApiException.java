/*
 * Unchecked exception that declares nothing beyond the implicit no-argument constructor.
 */
package code.network.api;

public final class ApiException extends RuntimeException {

}
