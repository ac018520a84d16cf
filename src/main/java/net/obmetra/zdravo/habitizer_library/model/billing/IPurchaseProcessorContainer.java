/*
 * Lets a component hand out the PurchaseProcessor it holds to callers.
 */
package net.obmetra.zdravo.habitizer_library.model.billing;

import net.obmetra.zdravo.habitizer_library.utils.PurchaseProcessor;

public interface IPurchaseProcessorContainer {

    PurchaseProcessor getPurchaseProcessor();

}
