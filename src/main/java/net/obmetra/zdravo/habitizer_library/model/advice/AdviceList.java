/*
 * Root of an advices XML document; the inline list means Advice elements sit directly under the
 * root without any wrapper element.
 */
package net.obmetra.zdravo.habitizer_library.model.advice;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "advices")
public class AdviceList {

    @ElementList(inline = true)
    private List<Advice> advices;

    public List<Advice> getAdvicesList() {
        return this.advices;
    }

}
