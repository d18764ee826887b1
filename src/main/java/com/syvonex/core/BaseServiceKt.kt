package com.syvonex.core
