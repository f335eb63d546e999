/*
 * Plain serializable record of one phrase row: item id, category, subcategory, category order, and
 * text fields, with Lombok-generated accessors and constructors.
 */
package com.melrenex.phrasebooklibrary.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Result implements Serializable {
    String itemId;
    String cat;
    String subCat;
    String catOrder;
    String lang1;
    String lang2;
    String lang2ph;
}
