/*
 * Bundles an array of resource types with an array of refdata types, storing the passed references
 * in public fields without copying them.
 */
package com.jalmerio.serviio.configuration;

import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;

public class CompositeRequestHolder
{
   public ResourceType data[];
   public RefdataType refdata[];
   
   public CompositeRequestHolder(ResourceType _data[], RefdataType _refdata[])
   {
      data = _data;
      refdata = _refdata;
   }
}
