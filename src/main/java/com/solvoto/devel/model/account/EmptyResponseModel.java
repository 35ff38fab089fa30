/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.solvoto.devel.model.account;

public class EmptyResponseModel {
}
