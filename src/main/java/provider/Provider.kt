package provider

interface InstanceProvider { fun get(): Any }
