package com.taltevel.helper.model;

/**
 * Parameters of the channel init.
 */
public class InitParams {
}
