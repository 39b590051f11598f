/*
 * Holds browsing presentation settings, including a tree of browsing categories. The copy
 * constructors copy the category tree recursively so the copy can be edited on its own; the
 * two-argument form can also blank category titles in the copy.
 */
package com.jalmerio.serviio.configuration.model;

import java.util.ArrayList;
import java.util.List;

public class PresentationResource extends Resource {

    public static class BrowsingCategory
    {
        public String id;
        public String title;
        public String visibility;
        public List<BrowsingCategory> subCategories;
        public BrowsingCategory parent;

        public BrowsingCategory() {

        }

        /**
         * Returns this so the call can be chained; the copy constructor does not copy this link,
         * so copies start with a null parent.
         */
        public BrowsingCategory attachParent(BrowsingCategory parent) {
            this.parent = parent;
            return this;
        }

        /**
         * Recurses into every level of subCategories; subCategories must be non-null at each
         * level, with an empty list for leaves.
         */
        public BrowsingCategory(BrowsingCategory category)
        {
            this.id = category.id;
            this.title = category.title;
            this.visibility = category.visibility;
            this.subCategories = new ArrayList<>(category.subCategories.size());

            for (BrowsingCategory subCategory : category.subCategories) {
                this.subCategories.add(new BrowsingCategory(subCategory));
            }
        }
    }

    public Boolean showParentCategoryTitle;
    public String language;
    public Integer numberOfFilesForDynamicCategories;
    public List<BrowsingCategory> categories;
    public Boolean filterOutSeries;
    public Boolean showRatingInVideoTitle;
    public Boolean includeVirtualCategories;

    public PresentationResource() {
    }

    public PresentationResource(PresentationResource presentation)
    {
        this(presentation, false);
    }

    /**
     * categories must be non-null. When setTitlesToNull is true, only the top-level categories and
     * their direct subcategories lose their titles, and the subcategories' parents are cleared;
     * deeper levels keep theirs. E.g. in a tree A > B > C, C keeps its title.
     */
    public PresentationResource(PresentationResource presentation, boolean setTitlesToNull)
    {
        this.showParentCategoryTitle = presentation.showParentCategoryTitle;
        this.language = presentation.language;
        this.numberOfFilesForDynamicCategories = presentation.numberOfFilesForDynamicCategories;
        this.categories = new ArrayList<>(presentation.categories.size());
        this.filterOutSeries = presentation.filterOutSeries;
        this.showRatingInVideoTitle = presentation.showRatingInVideoTitle;
        this.includeVirtualCategories = presentation.includeVirtualCategories;

        for (BrowsingCategory category : presentation.categories) {
            this.categories.add(new BrowsingCategory(category));
        }

        if (setTitlesToNull) {
            for (BrowsingCategory category : this.categories) {
                category.title = null;

                for (BrowsingCategory sub : category.subCategories) {
                    sub.title = null;
                    sub.parent = null;
                }
            }
        }
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.PRESENTATION;
    }
}
