package com.syratec.text.api;

/**
 * Stand-in for the outside text library's AssignBody (not served by any registry). The service reads none
 * of its fields, so it holds none.
 */
public class AssignBody {
}
