/*
 * Empty interface with no members; it imposes nothing on implementers.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

public interface IDSQBrowser
{
}
