/*
 * Holds one datasource field's metadata as public fields and gives it value semantics that ignore
 * identity. equals and hashCode compare every non-static field by reflection except the two listed
 * in s_exclude, while toString prints all of them. The nested Builder collects values through
 * chained with* calls, and build copies them into a new instance.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DatasourceFieldViewModel extends ViewModel {
    /**
     * Field names left out of equals and hashCode. Both methods read this same list, so they stay
     * consistent: two objects that differ only in id or datasourceId are equal and hash alike. A
     * name added here drops out of both comparisons at once.
     */
    private static Collection<String> s_exclude = Arrays.asList( "id", "datasourceId" );

    public String id;
    public String datasourceId;
    public String parentFolderName;
    public String name;
    public String alias;
    public String description;
    public String fieldRole;
    public String dataType;
    public String dataRangeType;
    public Boolean hasError;
    public String fieldType;
    public String formula;

    @Override
    public boolean equals( final Object obj ) {
        // reflectionEquals returns false for null or for an object of an unrelated class, then
        // compares each remaining field. For example, two objects with name "Sales", dataType
        // "real" and ids "1" and "2" are equal.
        return EqualsBuilder.reflectionEquals( this, obj, s_exclude );
    }
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode( this, s_exclude );
    }
    @Override
    public String toString() {
        // Unlike equals, the printed form includes id and datasourceId, so two equal objects can
        // print differently.
        return ReflectionToStringBuilder.toString( this, ToStringStyle.SHORT_PREFIX_STYLE );
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable staging area whose public fields mirror the model's. A value that is never set stays
     * null in the built object.
     */
    public static final class Builder {
        public String id;
        public String datasourceId;
        public String parentFolderName;
        public String name;
        public String alias;
        public String description;
        public String fieldRole;
        public String dataType;
        public String dataRangeType;
        public Boolean hasError;
        public String fieldType;
        public String formula;

        public Builder withId( final String id ) {
            this.id = id;
            return this;
        }
        public Builder withDatasourceId( final String datasourceId ) {
            this.datasourceId = datasourceId;
            return this;
        }
        public Builder withParentFolderName( final String parentFolderName ) {
            this.parentFolderName = parentFolderName;
            return this;
        }
        public Builder withName( final String name ) {
            this.name = name;
            return this;
        }
        public Builder withAlias( final String alias ) {
            this.alias = alias;
            return this;
        }
        public Builder withDescription( final String description ) {
            this.description = description;
            return this;
        }
        public Builder withFieldRole( final String fieldRole ) {
            this.fieldRole = fieldRole;
            return this;
        }
        public Builder withDataType( final String dataType ) {
            this.dataType = dataType;
            return this;
        }
        public Builder withDataRangeType( final String dataRangeType ) {
            this.dataRangeType = dataRangeType;
            return this;
        }
        public Builder withHasError( final Boolean hasError ) {
            this.hasError = hasError;
            return this;
        }
        public Builder withFieldType( final String fieldType ) {
            this.fieldType = fieldType;
            return this;
        }
        public Builder withFormula( final String formula ) {
            this.formula = formula;
            return this;
        }

        /**
         * Each call creates a fresh model from the builder's current values, so one builder can
         * produce several instances. Later with* calls do not change objects that were already
         * built.
         */
        public DatasourceFieldViewModel build() {
            DatasourceFieldViewModel datasourceFildViewModel = new DatasourceFieldViewModel();
            datasourceFildViewModel.fieldRole = fieldRole;
            datasourceFildViewModel.dataRangeType = dataRangeType;
            datasourceFildViewModel.dataType = dataType;
            datasourceFildViewModel.parentFolderName = parentFolderName;
            datasourceFildViewModel.alias = alias;
            datasourceFildViewModel.description = description;
            datasourceFildViewModel.datasourceId = datasourceId;
            datasourceFildViewModel.id = id;
            datasourceFildViewModel.hasError = hasError;
            datasourceFildViewModel.name = name;
            datasourceFildViewModel.fieldType = fieldType;
            datasourceFildViewModel.formula = formula;
            return datasourceFildViewModel;
        }
    }
}
